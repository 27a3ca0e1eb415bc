// Stand-in for RazorpayClient of the Razorpay Java server SDK; not the real SDK. Talks to no server.
package com.razorpay;

public class RazorpayClient {
    public final OrderClient Orders = new OrderClient();

    public RazorpayClient(String key, String secret) throws RazorpayException {
    }
}
