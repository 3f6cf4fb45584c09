/*
 * Logs events through FirebaseInterface and checks the FirebaseAnalytics log lines. A missing or
 * unparsable JSON argument gives empty parameters. A purchase logs its amount as a double value,
 * so 5 shows as 5.0, together with its currency.
 */
package com.jaltarix.tongji.firebase;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.jaltarix.LuaTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FirebaseInterfaceTest extends LuaTestBase {

    @Test
    public void logsEvents() {
        FirebaseInterface.logEvent("open");
        FirebaseInterface.logEvent("level_up", "{\"level\":7}");
        FirebaseInterface.logEvent("broken", "{x");
        FirebaseInterface.purchased("gem_pack", "USD", 5);
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            sent.add(item.msg);
        }
        assertEquals(asList("logEvent open {}", "logEvent level_up {level=7}", "logEvent broken {}",
                "logEvent gem_pack {value=5.0, currency=USD}"), sent);
    }
}
