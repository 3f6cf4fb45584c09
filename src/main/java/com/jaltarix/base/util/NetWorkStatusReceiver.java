package com.jaltarix.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Keeps the latest network state (0 connected, 1 not, as CommonTools.getNetworkState) for Lua.
 */
public class NetWorkStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "NetWorkStatusReceiver";
    private static int networkState = -1;

    /**
     * -1 until the first broadcast arrives.
     */
    public static int getNetworkState() {
        return networkState;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        networkState = CommonTools.getNetworkState(context);
        Log.d(TAG, "networkState = " + networkState);
    }
}
