/*
 * Exercises CommonTools' static helpers against Robolectric shadows on the activity that
 * LuaTestBase launches. It covers package facts, time-string conversion, text fitting, and the
 * clipboard round trip to Lua. It also covers device and network facts, emulator signs, MAC and
 * advertising ID lookups, and the intents for SMS, LINE, Facebook and the store. Files,
 * notification settings, vibration and orientation come last. Lua results are read through luaGot
 * after settle has run the posted work, and started screens are taken one at a time through
 * started().
 */
package com.jaltarix.base.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;

import com.jaltarix.LuaTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class CommonToolsTest extends LuaTestBase {

    private Intent started() {
        // Each call removes the intent it returns, so successive calls walk through the started
        // screens in order and give null when none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    private void install(String pkg) {
        // A bare PackageInfo is enough for the package manager to report the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void appFacts() throws Exception {
        // These values come from the build under test.
        assertEquals("3.0.8", CommonTools.getVersion());
        assertEquals(316, CommonTools.getAppVersionCode());
        assertEquals("com.jaltarix.nkgame", CommonTools.getAppPackageName());
        // The mutable record lets the install and update times be set before getInstallTime reads
        // them.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = 1000;
        info.lastUpdateTime = 2000;
        JSONObject times = new JSONObject(CommonTools.getInstallTime());
        assertEquals(1000, times.getLong("firstInstallTime"));
        assertEquals(2000, times.getLong("lastUpdateTime"));
        assertEquals(app.getPackageCodePath(), CommonTools.getPackageCodePath());
        Path apk = new File(app.getPackageCodePath()).toPath();
        // The same modification time, once in nanoseconds and once in milliseconds from
        // File.lastModified.
        assertEquals(String.valueOf(Files.getLastModifiedTime(apk).to(TimeUnit.NANOSECONDS)),
                CommonTools.getPackageCodeLastModifyInNano());
        assertEquals(String.valueOf(apk.toFile().lastModified()), CommonTools.getPackageCodeSimpleLastModifyTime());
    }

    @Test
    public void convertNanoByTimeStrFormats() {
        // Expected seconds are built in the default zone, and the nine fraction digits are
        // appended as written.
        long seconds = LocalDateTime.parse("2020-01-02T03:04:05").atZone(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(seconds + "012345678", CommonTools.convertNanoByTimeStr("2020-01-02 03:04:05.012345678"));
        // No fraction part gives "".
        assertEquals("", CommonTools.convertNanoByTimeStr("2020-01-02 03:04:05"));
        // Dots in the date part give "", as does text that is not a date.
        assertEquals("", CommonTools.convertNanoByTimeStr("2020.01.02 03:04:05.1"));
        assertEquals("", CommonTools.convertNanoByTimeStr("not a date.1"));
        // Fewer than ten digits of epoch seconds.
        assertEquals("", CommonTools.convertNanoByTimeStr("1970-01-03 00:00:00.5"));
    }

    @Test
    public void fixedWidthText() {
        // Robolectric's Paint measures one unit per character.
        assertNull(CommonTools.getFixedWidthText("", 20, null, 5));
        // A width of 1 gives the text back whole, and so does a width of 10 that fits all ten
        // characters.
        assertEquals("abc", CommonTools.getFixedWidthText("", 20, "abc", 1));
        assertEquals("abcdefghij", CommonTools.getFixedWidthText("serif", 20, "abcdefghij", 10));
        // Width 5 keeps the first five characters and adds "..".
        assertEquals("abcde..", CommonTools.getFixedWidthText("", 20, "abcdefghij", 5));
    }

    @Test
    public void clipboard() throws Exception {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Threads are captured first, so any thread that copyText starts can be picked out
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        CommonTools.copyText("hello");
        // The copy runs off this thread, so this waits up to about two seconds for the clip to
        // appear.
        for (int i = 0; i < 100 && !cm.hasPrimaryClip(); i++) {
            Thread.sleep(20);
        }
        // The copy's thread ends once the text is set.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
        // Handle 7 gets the text once settle runs the posted callback.
        CommonTools.getClipboardContent(7);
        settle();
        assertEquals(asList("hello"), luaGot(7));
        CommonTools.clearClipboardContent();
        CommonTools.getClipboardContent(8);
        settle();
        // After clearing, Lua receives an empty string rather than nothing.
        assertEquals(asList(""), luaGot(8));
    }

    @Test
    public void deviceFacts() throws Exception {
        // Android answers System's android_id from Secure; Robolectric keeps it in System.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", CommonTools.getAndroidId());
        JSONObject version = new JSONObject(CommonTools.getAndroidVersion());
        assertEquals(Build.MODEL, version.getString("model"));
        assertEquals(Build.VERSION.RELEASE, version.getString("android_release"));
        // The SDK level Robolectric runs these tests on.
        assertEquals(35, version.getInt("SDK_INT"));
        // The interface list includes loopback.
        assertTrue(CommonTools.getDeviceNetworkInfo().contains("lo"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network gives 0, and no active network gives 1.
        assertEquals(0, CommonTools.getNetworkState(app));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(1, CommonTools.getNetworkState(app));

        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        // While external storage is removable and not mounted, the internal cache is used; once it
        // is mounted, the external cache is used.
        assertEquals(app.getCacheDir().getPath(), CommonTools.getCachePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(app.getExternalCacheDir().getPath(), CommonTools.getCachePath());

        // 125 = 2 * 62 + 1, giving digits 2 and 1; 61 is the highest single digit, "z"; zero and
        // negatives give "".
        assertEquals("21", CommonTools.decimalTo62(125));
        assertEquals("z", CommonTools.decimalTo62(61));
        assertEquals("", CommonTools.decimalTo62(0));
        assertEquals("", CommonTools.decimalTo62(-5));

        File script = new File(app.getFilesDir(), "lines.sh");
        Files.write(script.toPath(), "echo '  x  '\necho\necho y\n".getBytes());
        // Output lines are trimmed and blank lines dropped: "  x  " becomes "x" and the bare echo
        // is gone.
        assertEquals(asList("x", "y"), CommonTools.executeLinuxCommand("sh " + script));
        // The command is split on whitespace, so echo gets the arguments a and b and prints them
        // with one space.
        assertEquals(asList("a b"), CommonTools.executeLinuxCommand("echo a   b"));
        // A command that cannot start gives an empty list and no exception.
        assertTrue(CommonTools.executeLinuxCommand("no-such-command-here").isEmpty());
    }

    @Test
    public void emulatorNeedsTwoSigns() {
        // /system/bin/cat is missing off-device, so the cpuinfo check always counts one sign here.
        ShadowBuild.setRadioVersion("2.1");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // A light sensor and a normal radio version leave only the cpuinfo sign, which is not
        // enough.
        assertFalse(CommonTools.isEmulator());
        ShadowBuild.setRadioVersion("1.0.0.0");
        // The placeholder radio version adds a second sign.
        assertTrue(CommonTools.isEmulator());
        ShadowBuild.setRadioVersion("2.1");
        ShadowBuild.setFingerprint("generic/sdk");
        // A generic fingerprint is another second sign.
        assertTrue(CommonTools.isEmulator());
    }

    @Test
    public void macAddressFallbacks() {
        // The host has no wlan0, so the shell and interface fallbacks find nothing. Placeholders
        // count as unknown; the first real address is kept and a later one is not read.
        ReflectionHelpers.setStaticField(CommonTools.class, "macAddress", null);
        WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Order matters: the two placeholders give "", the third address is cached, and the fourth
        // still yields the third.
        for (String mac : new String[] {"02:00:00:00:00:00", "00:00:00:00:00:00", "0A:1B:2C:3D:4E:5F", "0A:00:00:00:00:01"}) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setMacAddress(mac);
            shadowOf(wifi).setConnectionInfo(info);
            assertEquals(mac.startsWith("0A") ? "0A:1B:2C:3D:4E:5F" : "", CommonTools.getMacAddress());
        }
    }

    @Test
    public void advertisingId() throws Exception {
        // Clears the cached ID so initAdID starts fresh.
        ReflectionHelpers.setStaticField(CommonTools.class, "_googleID", null);
        CommonTools.initAdID();
        // Without the Play services package, the ID stays "".
        assertEquals("", CommonTools.getGoogleAdvertisingID());
        install("com.google.android.gms");
        CommonTools.initAdID();
        String id = null;
        // With the package present, the lookup runs off this thread, so this polls for up to about
        // two seconds.
        for (int i = 0; i < 100 && id == null; i++) {
            Thread.sleep(20);
            id = ReflectionHelpers.getStaticField(CommonTools.class, "_googleID");
        }
        assertTrue(id.length() > 0);
        assertEquals(id, CommonTools.getGoogleAdvertisingID());
    }

    @Test
    public void messagesAndPages() {
        // Installing both apps makes each helper take its in-app path.
        install("jp.naver.line.android");
        install("com.facebook.katana");
        CommonTools.sendSMS("hi");
        Intent sms = started();
        // sendSMS opens an empty smsto address with the text as the body.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        CommonTools.openSMS("smsto:123", "yo");
        Intent open = started();
        assertEquals(Intent.ACTION_SENDTO, open.getAction());
        assertEquals("smsto:123", open.getDataString());
        assertEquals("yo", open.getStringExtra("sms_body"));
        CommonTools.sendMsgToLine("a b");
        // The space is encoded as "+" in the LINE text URI.
        assertEquals("line://msg/text/a+b", started().getDataString());
        CommonTools.sendMsgToLineContact("line://ti/p/~friend");
        assertEquals("line://ti/p/~friend", started().getDataString());
        CommonTools.openChatWindowWithLineId("pal");
        assertEquals("line://ti/p/~pal", started().getDataString());
        CommonTools.sendMsgWithSocialApps("hey", "jp.naver.line.android", "LINE");
        Intent send = started();
        // The share intent is aimed at the named package.
        assertEquals("jp.naver.line.android", send.getPackage());
        assertEquals("hey", send.getStringExtra(Intent.EXTRA_TEXT));
        CommonTools.openFacebookPages("https://www.facebook.com/page", "fb://page/42");
        // With Facebook installed, the app URI is used instead of the web page.
        assertEquals("fb://page/42", started().getDataString());
        CommonTools.gotoMarket("");
        // An empty package name falls back to this app's own store page.
        assertEquals("market://details?id=com.jaltarix.nkgame", started().getDataString());
    }

    @Test
    public void appsMissing() {
        String lineMarket = "market://details?id=jp.naver.line.android";
        CommonTools.sendMsgToLine("a");
        // Without LINE, the LINE helpers open its store page.
        assertEquals(lineMarket, started().getDataString());
        CommonTools.openChatWindowWithLineId("pal");
        assertEquals(lineMarket, started().getDataString());
        CommonTools.openFacebookPages("https://www.facebook.com/page", "fb://page/42");
        // Without Facebook, the web URL is opened.
        assertEquals("https://www.facebook.com/page", started().getDataString());

        // Only what resolves can start: no LINE and no store app, only the store's web page.
        shadowOf(app.getApplication()).checkActivities(true);
        String lineWeb = "https://play.google.com/store/apps/details?id=jp.naver.line.android";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "Browser";
        // Only the store's web page resolves, through a browser entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(lineWeb)), browser);
        CommonTools.sendMsgWithSocialApps("hey", "jp.naver.line.android", "LINE");
        // The toast names the app label that was passed in.
        assertEquals("Please Install LINE", ShadowToast.getTextOfLatestToast());
        CommonTools.sendMsgToLineContact("line://ti/p/~friend");
        // The store URI cannot start, so the web page opens and a separate toast is shown.
        assertEquals(lineWeb, started().getDataString());
        assertEquals("Please Install Line", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserQueryString() {
        CommonTools.setBrowserQueryString("a=1&b=2");
        assertEquals("a=1&b=2", CommonTools.getBrowserQueryString());
        CommonTools.resetBrowserQueryString();
        // After the reset the query string is "", not null.
        assertEquals("", CommonTools.getBrowserQueryString());
    }

    @Test
    public void files() throws Exception {
        String dir = app.getFilesDir() + "/notes/";
        CommonTools.writeTxtToFile("abcdef", dir, "a.txt");
        CommonTools.writeTxtToFile("xy", dir, "a.txt");
        // The second write starts at offset 0 without truncating, so "xy" over "abcdef" leaves
        // "xycdef".
        assertEquals("xycdef", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with no saved key gives "", and after saving the key reads back.
        assertEquals("", CommonTools.getKeyFromSDCard());
        CommonTools.saveKeyToSDCard("key-1");
        assertEquals("key-1", CommonTools.getKeyFromSDCard());
    }

    @Test
    public void notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(true);
        // Enabled notifications give 0 and disabled give 1.
        assertEquals(0, CommonTools.isNotificationEnabled());
        CommonTools.setNotifyPermission();
        // While notifications are enabled, no settings screen opens.
        assertNull(started());
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals(1, CommonTools.isNotificationEnabled());
        CommonTools.setNotifyPermission();
        Intent settings = started();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // While notifications are disabled, the app's own notification settings page opens.
        assertEquals("com.jaltarix.nkgame", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void vibrateAndOrientation() {
        CommonTools.vibrate(30);
        // The vibrator shadow records the duration asked for.
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        CommonTools.changeOrientationToPortrait();
        // The orientation change is posted, so settle must run before it shows.
        settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
        CommonTools.changeOrientationToLandscape();
        settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
    }
}
