// Stand-in for PayUmoneyFlowManager of the PayUmoney SDK (a billing service); not the real SDK.
// Opens the stand-in PayUmoneyActivity, which always answers that the payment was not made.
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;

import com.payumoney.core.PayUmoneySdkInitializer.PaymentParam;
import com.payumoney.sdkui.ui.activities.PayUmoneyActivity;

public class PayUmoneyFlowManager {
    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    public static void startPayUMoneyFlow(PaymentParam paymentParam, Activity activity, int themeResId, boolean overrideResult) {
        activity.startActivityForResult(new Intent(activity, PayUmoneyActivity.class), REQUEST_CODE_PAYMENT);
    }
}
