/*
 * Checks the ShushuAnalytics wrapper by reading back the records that ThinkingAnalyticsSDK writes
 * to the log under its tag. sent() gathers the JSON part of every such line, so a test first notes
 * how many records exist and compares only what follows. One test follows the records through ids,
 * login and logout, super properties, user properties and event timing. The other checks that bad
 * JSON, an empty key, disabled tracking and opting out lead to nothing being sent.
 */
package com.jaltarix.tongji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltarix.LuaTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ShushuAnalyticsTest extends LuaTestBase {

    /** What would have gone to the collector since the start, one record each. */
    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThinkingAnalyticsSDK")) {
            if (item.msg.startsWith("send to https://ta.collector.example app YOUR_TA_APP_ID: ")) {
                // Keeps the text from the first brace on, which is the record's JSON after the
                // fixed prefix.
                sent.add(item.msg.substring(item.msg.indexOf('{')));
            }
        }
        return sent;
    }

    @Test
    public void tracksWithIdsAndProperties() throws Exception {
        List<String> start = sent();
        // Enabling auto-tracking on a fresh install is expected to have sent ta_app_install as the
        // very first record.
        assertTrue(start.get(0).contains("\"#event_name\":\"ta_app_install\""));
        String distinctId = ShushuAnalytics.getDistinctId();
        assertEquals(36, distinctId.length());
        assertEquals(36, ShushuAnalytics.getDeviceId().length());
        assertNotEquals(distinctId, ShushuAnalytics.getDeviceId());

        ShushuAnalytics.login("u1");
        ShushuAnalytics.setSuperProperties("{\"server\":\"s1\",\"vip\":2}");
        ShushuAnalytics.unsetSuperProperty("vip");
        ShushuAnalytics.userSet("{\"level\":3}");
        ShushuAnalytics.userSetOnce("{\"first\":\"d1\"}");
        ShushuAnalytics.timeEvent("battle");
        // Advancing the main looper clock by two seconds between timeEvent and track makes the
        // elapsedRealtime difference 2000 ms, which divided by 1000.0 shows as #duration 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShushuAnalytics.track("battle", "{\"win\":true}");
        ShushuAnalytics.logout();
        ShushuAnalytics.track("quit", "{}");

        List<String> s = sent().subList(start.size(), sent().size());
        // Four records: user_set, user_setOnce, battle and quit; login, logout and the super
        // property calls send none of their own.
        assertEquals(4, s.size());
        String ids = "\"#distinct_id\":\"" + distinctId + "\",\"#account_id\":\"u1\"";
        assertTrue(s.get(0).startsWith("{\"#type\":\"user_set\",\"#time\""));
        assertTrue(s.get(0).endsWith(ids + ",\"properties\":{\"level\":3}}"));
        assertTrue(s.get(1).endsWith(ids + ",\"properties\":{\"first\":\"d1\"}}"));
        // vip was unset, so battle carries server from the super properties, then its own win,
        // then the measured duration.
        assertTrue(s.get(2).endsWith(ids + ",\"properties\":{\"server\":\"s1\",\"win\":true,\"#duration\":2}}"));
        JSONObject quit = new JSONObject(s.get(3));
        // After logout the account id is null, and putting null into a JSONObject leaves the key
        // out.
        assertFalse(quit.has("#account_id"));
        assertEquals("{\"server\":\"s1\"}", quit.getString("properties"));
    }

    @Test
    public void dropsAndStops() {
        int before = sent().size();
        ShushuAnalytics.setSuperProperties("{\"a\":1}");
        ShushuAnalytics.unsetSuperProperty("");
        ShushuAnalytics.setSuperProperties("{bad");
        ShushuAnalytics.userSet("[1]");
        ShushuAnalytics.track("t1", "not json");
        ShushuAnalytics.track("t2", "{}");
        ShushuAnalytics.enableTracking(false);
        ShushuAnalytics.track("t3", "{}");
        ShushuAnalytics.enableTracking(true);
        ShushuAnalytics.track("t4", "{}");
        ShushuAnalytics.optOutTracking();
        ShushuAnalytics.track("t5", "{}");
        List<String> s = sent();
        // Only t2 and t4 count. t1 has unparsable properties, t3 is tracked while tracking is off
        // and t5 after opting out; the bad setSuperProperties and userSet calls send nothing
        // either.
        assertEquals(before + 2, s.size());
        assertTrue(s.get(before).contains("\"#event_name\":\"t2\""));
        assertTrue(s.get(before).endsWith("\"properties\":{}}"));
        assertTrue(s.get(before + 1).contains("\"#event_name\":\"t4\""));
    }
}
