/*
 * Exercises the Google sign-in bridge under Robolectric. Each test registers a Lua callback id and
 * starts a login through loginScreen. It then answers the sign-in screen that opens with a result
 * intent. Finally it checks what the callback received, the extras sent to the screen, the stored
 * ID token and the log lines written under the Cocos2dxLuaJavaBridge and SignInClient tags.
 */
package com.jaltarix.social.google;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jaltarix.LuaTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class GoogleLoginTest extends LuaTestBase {
    private ShadowActivity.IntentForResult loginScreen() {
        GoogleLoginInterface.login(false);
        settle();
        return nextScreen();
    }

    /**
     * Scans every log item recorded under the tag for an exact message match; the tests use it to
     * see that a callback was released and that sign-out ran.
     */
    private boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginHandsIdTokenToTheLatestCallback() {
        GoogleLoginInterface.setLoginCallback(21);
        GoogleLoginInterface.setLoginCallback(22);
        // Registering 22 over 21 is expected to release 21 on the bridge, so only 22 receives the
        // token below and 21 gets nothing.
        assertTrue(logged("Cocos2dxLuaJavaBridge", "release 21"));
        ShadowActivity.IntentForResult screen = loginScreen();
        assertEquals("YOUR_WEB_CLIENT_ID", screen.intent.getStringExtra("server_client_id"));
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("id_token", "gtok"));
        assertEquals(asList("gtok"), luaGot(22));
        assertEquals(asList(), luaGot(21));
    }

    @Test
    public void cancelGivesEmptyTokenAndEachLoginAFreshNonce() {
        GoogleLoginInterface.setLoginCallback(22);
        ShadowActivity.IntentForResult first = loginScreen();
        answer(first, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult second = loginScreen();
        // A RESULT_OK answer with no id_token extra is expected to hand the callback an empty
        // string, the same as the cancel above.
        answer(second, Activity.RESULT_OK, new Intent());
        assertEquals(asList("", ""), luaGot(22));
        assertNotEquals(first.intent.getStringExtra("nonce"), second.intent.getStringExtra("nonce"));
    }

    @Test
    public void logoutSignsOutAndClearsIdToken() {
        GoogleLoginInterface.setLoginCallback(22);
        answer(loginScreen(), Activity.RESULT_OK, new Intent().putExtra("id_token", "gtok"));
        assertEquals("gtok", GoogleLoginBean.ID_TOKEN);
        GoogleLoginInterface.logout();
        settle();
        assertEquals("", GoogleLoginBean.ID_TOKEN);
        assertTrue(logged("SignInClient", "signOut"));
    }
}
