package com.jaltarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jaltarix.base.framework.Cocos2dxApp;
import com.jaltarix.base.util.CommonTools;
import com.jaltarix.payment.iab.GooglePayBean;
import com.jaltarix.social.facebook.FacebookBean;
import com.jaltarix.social.facebook.FacebookInterface;
import com.jaltarix.social.google.GoogleLoginBean;
import com.jaltarix.social.line.LineBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches Cocos2dxApp as the host does and plays Lua's part: what Lua got is read from the
 * bridge stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaTestBase {
    protected ActivityController<Cocos2dxApp> controller;
    protected Cocos2dxApp app;

    @Before
    public void launchGame() {
        ShadowLog.clear();
        Application context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(Cocos2dxApp.class, launch);
        app = controller.get();
        // These fields keep the context seen when their class loaded, which outlives one test.
        CommonTools.cocos2dxAppContext = app;
        FacebookInterface.cocos2dxAppContext = app;
        FacebookBean.cocos2dxAppContext = app;
        GoogleLoginBean.cocos2dxAppContext = app;
        LineBean.cocos2dxAppContext = app;
        GooglePayBean.cocos2dxAppContext = app;
        controller.setup();
        settle();
    }

    /** Runs what the main and background loopers hold, delayed work included. */
    protected void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Handler background = app.getBackgroundHandler();
            if (background != null) {
                shadowOf(background.getLooper()).idle();
            }
        }
    }

    /** The values the bridge handed to the Lua function with this handle, in order. */
    protected List<String> luaGot(int handle) {
        String prefix = "call " + handle + " ";
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith(prefix)) {
                got.add(item.msg.substring(prefix.length()));
            }
        }
        return got;
    }

    /** How many times the bridge released the Lua function with this handle. */
    protected int released(int handle) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.equals("release " + handle)) {
                n++;
            }
        }
        return n;
    }

    /** The screen the app started for a result last, or null. */
    protected ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(app).getNextStartedActivityForResult();
    }

    /** Gives the app the result that the screen would return. */
    protected void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        shadowOf(app).receiveResult(screen.intent, resultCode, data);
        settle();
    }
}
