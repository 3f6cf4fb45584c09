// Stand-in for the Adjust SDK's AdjustEvent: holds an event's token, callback parameters, revenue
// and order id for Adjust.trackEvent.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    final String token;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    double revenue;
    String currency;
    String orderId;

    public AdjustEvent(String eventToken) {
        token = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
