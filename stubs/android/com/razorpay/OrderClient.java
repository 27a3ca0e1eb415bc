// Stand-in for OrderClient of the Razorpay Java server SDK; not the real SDK.
// Makes the order locally (no server): the request plus an id, status "created" and entity "order".
package com.razorpay;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class OrderClient {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    OrderClient() {
    }

    public Order create(JSONObject request) throws RazorpayException {
        try {
            JSONObject order = new JSONObject(request.toString());
            order.put("id", "order_" + Long.toHexString(System.currentTimeMillis()) + COUNTER.incrementAndGet());
            order.put("status", "created");
            order.put("entity", "order");
            return new Order(order);
        } catch (JSONException e) {
            throw new RazorpayException(e.getMessage());
        }
    }
}
