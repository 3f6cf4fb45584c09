/*
 * Exercises the LINE login bridge. The @Before clears the cached access token and registers Lua
 * callback 31, and each login goes through loginScreen. Answers carry response_code and
 * access_token extras. The tests check the tokens handed to the callback, token reuse, logout, and
 * that a result under another request code is ignored.
 */
package com.jaltarix.social.line;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.jaltarix.LuaTestBase;
import com.linecorp.linesdk.internal.AccessTokenCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class LineLoginTest extends LuaTestBase {
    @Before
    public void noHeldToken() {
        AccessTokenCache.clear();
        LineInterface.setLoginCallback(31);
    }

    private ShadowActivity.IntentForResult loginScreen() {
        LineInterface.login(false);
        settle();
        return nextScreen();
    }

    private Intent result(String code, String token) {
        return new Intent().putExtra("response_code", code).putExtra("access_token", token);
    }

    @Test
    public void loginHandsTokenToLuaThenReusesIt() {
        ShadowActivity.IntentForResult screen = loginScreen();
        assertEquals("[profile]", screen.intent.getStringExtra("scopes"));
        answer(screen, Activity.RESULT_OK, result("SUCCESS", "ltok"));
        // With a token now cached, a second login is expected to open no screen and hand the
        // cached token on again, which gives the two ltok entries.
        assertNull(loginScreen());
        assertEquals(asList("ltok", "ltok"), luaGot(31));
    }

    @Test
    public void failedLoginGivesEmptyToken() {
        answer(loginScreen(), Activity.RESULT_CANCELED, result("CANCEL", null));
        // A RESULT_OK answer whose response_code is not SUCCESS still counts as a failed login and
        // gives an empty token.
        answer(loginScreen(), Activity.RESULT_OK, result("SERVER_ERROR", null));
        assertEquals(asList("", ""), luaGot(31));
    }

    @Test
    public void logoutDropsTheHeldToken() {
        answer(loginScreen(), Activity.RESULT_OK, result("SUCCESS", "ltok"));
        LineInterface.logout();
        settle();
        assertNotNull(loginScreen());
    }

    @Test
    public void foreignRequestCodesAreIgnored() {
        app.onActivityResult(4242, Activity.RESULT_OK, result("SUCCESS", "ltok"));
        settle();
        assertEquals(asList(), luaGot(31));
    }
}
