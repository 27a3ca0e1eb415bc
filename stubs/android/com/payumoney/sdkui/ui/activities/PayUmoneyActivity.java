// Stand-in for the payment screen of the PayUmoney SDK (a billing service); not the real SDK.
// Takes no payment: it answers at once with a FAILED (unpaid) transaction and closes.
package com.payumoney.sdkui.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.core.response.PayumoneyError;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

public class PayUmoneyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransactionResponse response = new TransactionResponse(
                TransactionResponse.TransactionStatus.FAILED, "{\"status\":\"failure\",\"error\":\"Payment not completed\"}");
        Intent data = new Intent();
        data.putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE, response);
        data.putExtra("result", new ResultModel(new PayumoneyError(response)));
        setResult(RESULT_OK, data);
        finish();
    }
}
