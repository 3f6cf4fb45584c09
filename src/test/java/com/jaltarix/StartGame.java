/*
 * Launches Cocos2dxApp through Robolectric from the package's launch intent carrying a push extra,
 * drains the main looper and prints the push JSON. It then runs the activity through pause, stop
 * and destroy, echoing the log to standard out the whole time.
 */
package com.jaltarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jaltarix.base.framework.Cocos2dxApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part for Cocos2dxApp under Robolectric and prints the log.
 * Run it with: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        // Robolectric writes each log line to this stream as it is logged.
        ShadowLog.stream = System.out;
        Application context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A launch with messageCode is read as a push, so it is folded into fcmJsonStr.
        launch.putExtra("messageCode", "push-1001");
        ActivityController<Cocos2dxApp> controller = Robolectric.buildActivity(Cocos2dxApp.class, launch).setup();
        // Runs work posted during setup before the JSON is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("fcmJsonStr = " + Cocos2dxApp.getFcmJsonStr());
        controller.pause().stop().destroy();
        // Turns the echo off again for later tests in the run.
        ShadowLog.stream = null;
    }
}
