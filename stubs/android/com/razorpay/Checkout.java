// Stand-in for Checkout of the Razorpay Android Checkout SDK (a billing service); not the real SDK.
// Takes no payment: open() always reports to the activity that the payment was not completed.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {
    public static final int NETWORK_ERROR = 0;
    public static final int PAYMENT_CANCELED = 2;

    public static void preload(Context context) {
    }

    public void open(final Activity activity, JSONObject options) {
        if (activity instanceof PaymentResultListener) {
            final PaymentResultListener listener = (PaymentResultListener) activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPaymentError(PAYMENT_CANCELED, "{\"error\":{\"description\":\"Payment not completed\"}}");
                }
            });
        }
    }
}
