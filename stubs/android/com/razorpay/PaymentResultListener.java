// Stand-in for PaymentResultListener of the Razorpay Android Checkout SDK (a billing service); not the real SDK.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
