// Stand-in for PayUmoneyConfig of the PayUmoney SDK (a billing service); not the real SDK. Holds nothing.
package com.payumoney.core;

public class PayUmoneyConfig {
    private static final PayUmoneyConfig INSTANCE = new PayUmoneyConfig();

    public static PayUmoneyConfig getInstance() {
        return INSTANCE;
    }
}
