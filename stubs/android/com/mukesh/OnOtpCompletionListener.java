// Stand-in for the listener of the android-otpview-pinview library (com.mukesh); not the real library.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
