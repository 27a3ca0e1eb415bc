// Stand-in for PayumoneyError of the PayUmoney SDK (a billing service); not the real SDK.
package com.payumoney.core.response;

import com.payumoney.core.entity.TransactionResponse;

public class PayumoneyError {
    private final TransactionResponse transactionResponse;

    public PayumoneyError(TransactionResponse transactionResponse) {
        this.transactionResponse = transactionResponse;
    }

    public TransactionResponse getTransactionResponse() {
        return transactionResponse;
    }
}
