/*
 * Tests restarting the app through CloseSelfService, the GUID lookup, and ApkInstallTool's
 * install-permission and APK-install steps. The GUID test shows the value kept both in the "guid"
 * shared preferences and in a ".guid" file on external storage. It survives clearing the
 * preferences, but a new value appears once both are gone. The install test walks the
 * unknown-sources settings screen in both directions, then asks installAPK to open a missing and
 * an existing file.
 */
package com.jaltarix.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.jaltarix.LuaTestBase;
import com.jaltarix.base.framework.Cocos2dxApp;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

public class RestartGuidApkTest extends LuaTestBase {
    /** Calls a private static method as the Lua bridge does, which ignores access. */
    private void lua(Class<?> owner, String name, int cb) throws Exception {
        Method m = owner.getDeclaredMethod(name, int.class);
        // The reflective call needs access opened first; without it invoke throws
        // IllegalAccessException.
        m.setAccessible(true);
        m.invoke(null, cb);
        // Settles after each call so its callback has been answered before the test asserts.
        settle();
    }

    @Test
    public void restartStartsTheServiceWhichRelaunchesTheGameAfterTheDelay() {
        CommonTools.restartApp();
        Intent started = shadowOf(app.getApplication()).getNextStartedService();
        assertEquals(CloseSelfService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.jaltarix.nkgame", started.getStringExtra("PackageName"));
        // The package name and a 200 ms delay travel to the service as intent extras.
        assertEquals(200L, started.getLongExtra("Delayed", 0));

        ServiceController<CloseSelfService> service = Robolectric.buildService(CloseSelfService.class, started);
        service.create().startCommand(0, 1);
        // After 199 ms nothing has launched; one more millisecond reaches the 200 ms delay and
        // launches Cocos2dxApp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertNull(shadowOf(app.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent launch = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(Cocos2dxApp.class.getName(), launch.getComponent().getClassName());
        // The launch carries FLAG_ACTIVITY_NEW_TASK, which Android needs when an activity is
        // started from a non-activity context such as a service.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void guidIsTheSameOnEveryCallAndComesBackFromTheFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Calls 71 and 72 read the stored GUID, 73 runs with preferences cleared so it must come
        // from the file, and 74 goes through the permissions entry point.
        lua(CommonTools.class, "getGuid", 71);
        String guid = luaGot(71).get(0);
        lua(CommonTools.class, "getGuid", 72);
        app.getSharedPreferences("guid", 0).edit().clear().commit();
        lua(CommonTools.class, "getGuid", 73);
        CommonTools.getPermissionsGuid(74);
        settle();
        for (int cb = 71; cb <= 74; cb++) {
            assertEquals(Arrays.asList(guid), luaGot(cb));
            assertEquals(1, released(cb));
        }
        // After the file lookup, the GUID has been written back to preferences.
        assertEquals(guid, GuidUtil.getFromSP(app));

        // Once the file and preferences are both gone, the lookup makes a different GUID.
        new File(Environment.getExternalStorageDirectory(), ".guid").delete();
        app.getSharedPreferences("guid", 0).edit().clear().commit();
        lua(CommonTools.class, "getGuid", 75);
        List<String> fresh = luaGot(75);
        assertEquals(1, fresh.size());
        assertNotEquals(guid, fresh.get(0));
    }

    @Test
    public void installPermissionRoundTripAndApkInstall() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // canRequestPackageInstalls gives 1 when installs are not allowed and 0 once they are.
        assertEquals(1, ApkInstallTool.canRequestPackageInstalls());
        lua(ApkInstallTool.class, "gotoInstallPermissionSettingIntent", 81);
        IntentForResult settings = nextScreen();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(ApkInstallTool.INSTALL_PERMISS_CODE, settings.requestCode);
        assertEquals(Uri.parse("package:com.jaltarix.nkgame"), settings.intent.getData());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Lua gets the activity result code as a string: RESULT_OK is -1, so callback 81 receives
        // "-1".
        answer(settings, Activity.RESULT_OK, null);
        assertEquals(0, ApkInstallTool.canRequestPackageInstalls());
        lua(ApkInstallTool.class, "gotoInstallPermissionSettingIntent", 82);
        settings = nextScreen();
        answer(settings, Activity.RESULT_CANCELED, null);
        // The answer to a screen that has already been answered adds nothing, so 82 keeps only "0"
        // from RESULT_CANCELED.
        answer(settings, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("-1"), luaGot(81));
        assertEquals(Arrays.asList("0"), luaGot(82));
        assertEquals(1, released(81));

        File apk = new File(app.getFilesDir(), "update.apk");
        apk.createNewFile();
        shadowOf(app).clearNextStartedActivities();
        // A path whose file does not exist starts no activity.
        ApkInstallTool.installAPK(apk.getPath() + ".missing");
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        ApkInstallTool.installAPK(apk.getPath());
        settle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is exposed as a content URI under the app's own authority with a files/ path,
        // and the intent grants read permission on it.
        assertEquals(Uri.parse("content://com.jaltarix.nkgame/files/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
