// Stand-in for Firebase Analytics' FirebaseAnalytics: logs (tag FirebaseAnalytics) each event it
// would send with its parameters, since nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("logEvent " + name + " {");
        if (params != null) {
            for (String key : params.keySet()) {
                line.append(line.charAt(line.length() - 1) == '{' ? "" : ", ").append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, line.append('}').toString());
    }
}
