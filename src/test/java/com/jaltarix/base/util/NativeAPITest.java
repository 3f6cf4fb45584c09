/*
 * Exercises NativeAPI's device-id report and install-referrer reading under Robolectric, checking
 * the JSON strings that come back for numbered Lua callbacks. Each test calls a NativeAPI entry
 * point with a callback number, runs queued work with settle(), then reads what luaGot returns for
 * that number. The id test checks the synchronous getter first, then the async report without and
 * with a Play services package installed. The referrer tests set InstallReferrerClient's response
 * before each call, because the response is read when the call runs.
 */
package com.jaltarix.base.util;

import static com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.jaltarix.LuaTestBase;
import com.jaltarix.social.google.GoogleReferrerHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class NativeAPITest extends LuaTestBase {

    /**
     * Runs one async report for cb, lets queued work finish, and requires exactly one answer,
     * which it parses; callers use a fresh cb each time so earlier answers are not counted.
     */
    private JSONObject ids(int cb) throws Exception {
        NativeAPI.asyncGetAdjustRelativeInfo(cb);
        settle();
        assertEquals(1, luaGot(cb).size());
        return new JSONObject(luaGot(cb).get(0));
    }

    @Test
    public void adjustRelativeInfoReachesLua() throws Exception {
        // Android answers System's android_id from Secure; Robolectric keeps it in System.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Before any async work has run, the synchronous getter gives empty adjustId and
        // googleAdId, with only androidId filled.
        assertEquals("{\"adjustId\":\"\",\"googleAdId\":\"\",\"androidId\":\"a1b2c3\"}", NativeAPI.getAdjustRelativeInfo());
        JSONObject without = ids(11);
        // Once settled, adjustId is a 32-character string, while googleAdId stays empty as long as
        // no Play services package exists.
        assertEquals(32, without.getString("adjustId").length());
        assertEquals("", without.getString("googleAdId"));
        assertEquals("a1b2c3", without.getString("androidId"));

        // Installing a package named com.google.android.gms is what makes the second report carry
        // a 36-character googleAdId.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        JSONObject with = ids(12);
        // adjustId must not change between the two reports.
        assertEquals(without.getString("adjustId"), with.getString("adjustId"));
        assertEquals(36, with.getString("googleAdId").length());
        assertEquals("a1b2c3", with.getString("androidId"));
        // Lua calls from the GL thread, not the main one.
        final String[] sync = new String[1];
        // The getter runs on the background handler's thread, and sync[0] is read only after
        // settle() has run that post.
        app.getBackgroundHandler().post(() -> sync[0] = NativeAPI.getAdjustRelativeInfo());
        settle();
        assertEquals(with.getString("googleAdId"), new JSONObject(sync[0]).getString("googleAdId"));
    }

    @Test
    public void reportWaitsForAllThreeIds() {
        NativeAPI.asyncGetAdjustRelativeInfo(21);
        NativeAPI.asyncGetAdjustRelativeInfo(22);
        // Only 500 ms pass on the background looper, which is too little for the adjust id, so
        // both requests stay pending.
        shadowOf(app.getBackgroundHandler().getLooper()).idleFor(Duration.ofMillis(500));
        // The adjust id is still on its way: nothing reaches Lua yet.
        assertEquals(2, NativeAPI.asyncGetAdjustRelativeResults.size());
        assertTrue(luaGot(22).isEmpty());
        // Once everything has run, only the later request, 22, gets one answer, and 21 gets none.
        settle();
        assertEquals(1, luaGot(22).size());
        assertTrue(luaGot(21).isEmpty());
    }

    @Test
    public void installParamsReachLua() throws Exception {
        // Click time 100 and install time 200 come back as the long fields referrerClickTime and
        // installTime.
        InstallReferrerClient.setResponse(OK, new ReferrerDetails("utm_source=ads", 100, 200, true));
        NativeAPI.getInstallParams(31);
        settle();
        JSONObject got = new JSONObject(luaGot(31).get(0));
        assertEquals("utm_source=ads", got.getString("referrerUrl"));
        assertEquals(100, got.getLong("referrerClickTime"));
        assertEquals(200, got.getLong("installTime"));
        assertTrue(got.getBoolean("instantExperienceLaunched"));

        // With SERVICE_UNAVAILABLE, Lua gets a single empty string instead of JSON.
        InstallReferrerClient.setResponse(SERVICE_UNAVAILABLE, null);
        NativeAPI.getInstallParams(32);
        settle();
        assertEquals(asList(""), luaGot(32));
    }

    @Test
    public void referrerResponseCodes() {
        final List<Integer> codes = new ArrayList<>();
        // OK whose read then fails, not supported, unavailable, any other.
        for (int store : new int[] {OK, FEATURE_NOT_SUPPORTED, SERVICE_UNAVAILABLE, DEVELOPER_ERROR}) {
            InstallReferrerClient.setResponse(store, null);
            // Each start reports one code, appended in order, so the store codes map to 1, 2, 3, 4
            // in the order of the array.
            GoogleReferrerHelper.getIns().start(app, (code, result) -> codes.add(code));
            settle();
        }
        assertEquals(asList(1, 2, 3, 4), codes);
    }
}
