// Stand-in for RazorpayException of the Razorpay Java server SDK; not the real SDK.
package com.razorpay;

public class RazorpayException extends Exception {
    public RazorpayException(String message) {
        super(message);
    }
}
