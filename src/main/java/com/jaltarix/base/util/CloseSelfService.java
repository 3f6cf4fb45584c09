package com.jaltarix.base.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * Waits for the delay, starts the launch activity of the given package, then stops itself.
 */
public class CloseSelfService extends Service {
    private final String TAG = "CloseSelfService";

    private final Handler handler;
    private String packageName;


    public CloseSelfService() {
        // new Handler() binds to the looper of the constructing thread.
        this.handler = new Handler();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Defaults to 200 ms when no "Delayed" extra is given. A null intent throws here, so
            // nothing is scheduled and the service stops itself.
            final long stopDelayed = intent.getLongExtra("Delayed", 200);
            packageName = intent.getStringExtra("PackageName");
            Log.d(TAG, " PackageName = " + packageName);
            Log.d(TAG, " flags = " + flags);
            Log.d(TAG, " startId = " + startId);
            Log.d(TAG, " stopDelayed = " + stopDelayed);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Intent launchIntent = CloseSelfService.this.getPackageManager().getLaunchIntentForPackage(packageName);
                        // The launch intent names an activity and carries FLAG_ACTIVITY_NEW_TASK.
                        CloseSelfService.this.startActivity(launchIntent);
                        Log.e(TAG, " LaunchIntent = " + launchIntent);
                        CloseSelfService.this.stopSelf();
                    } catch (Exception exception) {
                        Log.e(TAG, exception.getMessage(), exception);
                    }
                }
            }, stopDelayed);
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage(), exception);
            stopSelf();
        }
        // The default return value makes the service sticky, and a sticky restart delivers a null
        // intent.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
