/*
 * Drives AdjustAPI's event calls and compares the log lines written under the Adjust tag, one per
 * tracked event, with the expected tokens, callback parameters, revenue and order ids.
 */
package com.jaltarix.tongji.adjust;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.jaltarix.LuaTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdjustAPITest extends LuaTestBase {

    @Test
    public void tracksEventsWithParameters() {
        AdjustAPI.trackEvent("abc123", "{\"uid\":\"u1\",\"lv\":5}");
        AdjustAPI.trackEvent("bad001", "{oops");
        AdjustAPI.trackEventByCode("def456", "u2");
        AdjustAPI.trackPurchasedEvent("pay789", 2.5f, "USD", "o1", "u3");
        AdjustAPI.trackPurchasedEvent("pay789", 1f, "EUR", "", "u3");
        AdjustAPI.addSessionCallbackParameter("channel", "gp");
        AdjustAPI.trackEventByCode("def456", "u4");
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            sent.add(item.msg);
        }
        String t = "trackEvent token=";
        // bad001 is absent because its parameters are not valid JSON. The 5 comes back as a string
        // value. The EUR line has no order id because the one given is empty. channel shows only
        // on the last line, ahead of uid, because session parameters come before the event's own.
        assertEquals(asList(
                t + "abc123 callbackParameters={\"uid\":\"u1\",\"lv\":\"5\"}",
                t + "def456 callbackParameters={\"uid\":\"u2\"}",
                t + "pay789 callbackParameters={\"uid\":\"u3\"} revenue=2.5 USD orderId=o1",
                t + "pay789 callbackParameters={\"uid\":\"u3\"} revenue=1.0 EUR",
                t + "def456 callbackParameters={\"channel\":\"gp\",\"uid\":\"u4\"}"), sent);
    }
}
