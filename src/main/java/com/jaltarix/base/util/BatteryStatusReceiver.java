package com.jaltarix.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

/**
 * Keeps the latest battery level, in percent, for Lua.
 */
public class BatteryStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "BatteryStatusReceiver";
    private static int batteryLevel = -1;

    /**
     * -1 until a broadcast with a level and a scale arrives.
     */
    public static int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            batteryLevel = level * 100 / scale;
        }
        Log.d(TAG, "batteryLevel = " + batteryLevel);
    }
}
