/*
 * Tests Cocos2dxApp and BeanManager on the activity that LuaTestBase launches. They cover the
 * startup view and bean list, lifecycle forwarding in add order, a throwing bean, managers per
 * activity, the crash handler, push extras, and the receivers, wake lock and runOnResume queue.
 * Recording beans are dynamic proxies that append "name.method" to one shared list, which the
 * tests then compare with the expected order.
 */
package com.jaltarix.base.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jaltarix.LuaTestBase;
import com.jaltarix.base.util.BatteryStatusReceiver;
import com.jaltarix.base.util.CommonTools;
import com.jaltarix.base.util.NetWorkStatusReceiver;
import com.jaltarix.payment.iab.GooglePayBean;
import com.jaltarix.social.facebook.FacebookBean;
import com.jaltarix.social.facebook.FacebookInterface;
import com.jaltarix.social.google.GoogleLoginBean;
import com.jaltarix.social.line.LineBean;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

public class Cocos2dxAppTest extends LuaTestBase {
    /**
     * One list for all proxies, so its order is the order in which calls reached the beans.
     */
    private final List<String> got = new ArrayList<>();

    /** A bean that notes each call it gets; the one named "x" throws. */
    private IBean bean(String name) {
        // Every IBean method lands in this handler, and so do Object methods called on the proxy.
        return (IBean) Proxy.newProxyInstance(IBean.class.getClassLoader(), new Class<?>[]{IBean.class}, (p, m, a) -> {
            // Identity equals lets a list find and remove the proxy; returning null for a boolean
            // result would throw instead.
            if (m.getName().equals("equals")) {
                return p == a[0];
            }
            got.add(name + "." + m.getName());
            // The call is recorded before "x" throws, so the list still shows that x was reached.
            if (name.equals("x")) {
                throw new IllegalStateException("x");
            }
            return null;
        });
    }

    private List<String> names(List<IBean> beans) {
        List<String> n = new ArrayList<>();
        for (IBean b : beans) {
            // Real bean classes give readable simple names; a proxy would not.
            n.add(b.getClass().getSimpleName());
        }
        return n;
    }

    @Test
    public void startCreatesViewAndBeansAndForwardsEveryCallInOrder() {
        // The first child of the content view is the GL surface.
        assertTrue(((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The manager's last entry is itself a BeanManager, which carries the shared calls; this
        // is why "shared" comes before "last" in each pair below.
        assertEquals(Arrays.asList("GoogleLoginBean", "FcmBean", "FirebaseBean", "FacebookBean", "LineBean", "BeanManager"),
                names(app.getBeanManager().beanList));
        IBean shared = bean("shared");
        BeanManager.getInstance().add(shared);
        app.getBeanManager().add(bean("last"));
        // Request code 7 comes back through answer as onActivityResult.
        app.startActivityForResult(new Intent("screen"), 7);
        answer(nextScreen(), Activity.RESULT_OK, null);
        app.onRequestPermissionsResult(8, new String[0], new int[0]);
        Bundle state = new Bundle();
        // Create, start and resume ran in setup before these beans were added, so the record
        // starts with onActivityResult.
        controller.pause().saveInstanceState(state).stop().restart().restoreInstanceState(state).resume().pause().stop().destroy();
        // The singleton outlives the test, so the bean is taken out to keep it from later tests.
        BeanManager.getInstance().remove(shared);
        String[] calls = {"onActivityResult", "onRequestPermissionsResult", "onPause", "onSaveInstanceState", "onStop",
                "onRestart", "onStart", "onRestoreInstanceState", "onResume", "onPause", "onStop", "onDestroy"};
        List<String> want = new ArrayList<>();
        for (String c : calls) {
            want.add("shared." + c);
            want.add("last." + c);
        }
        assertEquals(want, got);
    }

    @Test
    public void managerCallsBeansInOrderAndAThrowingBeanSkipsOnlyItself() {
        // A fresh manager belongs to no activity, so only these direct calls reach the beans.
        BeanManager manager = new BeanManager();
        manager.add(bean("a"));
        manager.add(bean("x"));
        manager.add(bean("b"));
        manager.onResume(app);
        manager.onPause(app);
        // Index 1 is the "x" proxy; removal matches it through the equals branch.
        manager.remove(manager.beanList.get(1));
        manager.onStop(app);
        // x throws on each call yet b still runs, and after removal x gets nothing.
        assertEquals(Arrays.asList("a.onResume", "x.onResume", "b.onResume", "a.onPause", "x.onPause", "b.onPause",
                "a.onStop", "b.onStop"), got);
    }

    @Test
    public void recreatedActivitiesLogACrashOnceAndAnOldOneReachesOnlyItsOwnBeans() {
        app.getBeanManager().add(bean("old"));
        // A second activity has its own manager, and only it holds "new".
        Robolectric.buildActivity(Cocos2dxApp.class, app.getIntent()).setup().get().getBeanManager().add(bean("new"));
        // Destroying the first activity reaches "old" alone.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("old.onPause", "old.onStop", "old.onDestroy"), got);

        Robolectric.buildActivity(Cocos2dxApp.class, app.getIntent()).setup();
        // By now three activities have been set up, so a single matching log line shows the crash
        // is logged once, not once for each activity.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        int logged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxApp.SIG)) {
            logged += item.msg.endsWith("uncaught exception:boom") ? 1 : 0;
        }
        assertEquals(1, logged);
    }

    @Test
    public void pushExtrasReachMessageCodeAndFcmJson() throws Exception {
        // Copies the launch intent and adds two string extras and one int extra.
        Intent push = new Intent(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        push.putExtra("messageCode", "m42").putExtra("title", "Hi").putExtra("count", 3);
        assertNull(Cocos2dxApp.getMessageCode());
        controller = Robolectric.buildActivity(Cocos2dxApp.class, push);
        Cocos2dxApp pushed = controller.get();
        // The static contexts must point at the new activity before create, as LuaTestBase does
        // for its own.
        CommonTools.cocos2dxAppContext = FacebookInterface.cocos2dxAppContext = FacebookBean.cocos2dxAppContext = pushed;
        GoogleLoginBean.cocos2dxAppContext = LineBean.cocos2dxAppContext = GooglePayBean.cocos2dxAppContext = pushed;
        controller.create();
        assertEquals("m42", Cocos2dxApp.getMessageCode());
        JSONObject json = new JSONObject(Cocos2dxApp.getFcmJsonStr());
        assertEquals("m42", json.getString("messageCode"));
        assertEquals("Hi", json.getString("title"));
        // Only the string extras go into the JSON; the int extra is left out.
        assertFalse(json.has("count"));
    }

    @Test
    public void whileResumedReceiversWakeLockAndQueuedCallbacksWork() {
        // Robolectric starts with a connected active network, so the state becomes 0.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(0, NetWorkStatusReceiver.getNetworkState());
        // With no active network the next broadcast gives 1.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Level 30 on scale 200 gives 30 * 100 / 200 = 15.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 200));
        settle();
        assertEquals(1, NetWorkStatusReceiver.getNetworkState());
        assertEquals(15, BatteryStatusReceiver.getBatteryLevel());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // While resumed, the task runs at once.
        app.runOnResume(() -> got.add("now"));
        controller.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // This broadcast would give 80, but the level stays 15 because no receiver hears it after
        // stop.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        // While stopped, the task waits in a queue.
        app.runOnResume(() -> got.add("queued"));
        settle();
        assertEquals(Arrays.asList("now"), got);
        assertEquals(15, BatteryStatusReceiver.getBatteryLevel());
        controller.restart().resume();
        settle();
        // The queued task runs once on resume, after the one that ran at once.
        assertEquals(Arrays.asList("now", "queued"), got);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
