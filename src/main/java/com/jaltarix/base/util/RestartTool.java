package com.jaltarix.base.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Restarts the app: CloseSelfService, which runs in its own process, relaunches the package
 * after the delay, and this process ends itself.
 */
public class RestartTool {
    private static final String TAG = "RestartTool";

    public static void restartAPP(Context context, long delayed) {
        Intent intent = new Intent(context, CloseSelfService.class);
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra("Delayed", delayed);
        context.startService(intent);
        Log.d(TAG, "restartAPP delayed = " + delayed);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
