// Stand-in for the Adjust SDK's Adjust: logs (tag Adjust) each event it would send with its
// token, callback parameters (the global ones included), revenue and order id, since nothing is
// sent; answers the device's adid (one random id, kept) and hands on the Google ad id from Play
// services (null where they are missing), each on the main looper.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final Map<String, String> globalCallbackParameters = new LinkedHashMap<>();
    private static String adid;

    public static void trackEvent(AdjustEvent event) {
        Map<String, String> parameters = new LinkedHashMap<>(globalCallbackParameters);
        parameters.putAll(event.callbackParameters);
        String line = "trackEvent token=" + event.token + " callbackParameters=" + new JSONObject(parameters);
        if (event.currency != null) {
            line += " revenue=" + event.revenue + " " + event.currency;
        }
        if (event.orderId != null) {
            line += " orderId=" + event.orderId;
        }
        Log.i(TAG, line);
    }

    public static void addGlobalCallbackParameter(String key, String value) {
        globalCallbackParameters.put(key, value);
    }

    public static void getAdid(final OnAdidReadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adid == null) {
                    adid = UUID.randomUUID().toString().replace("-", "");
                }
                listener.onAdidRead(adid);
            }
        });
    }

    /** Looks the id up on the caller's thread (Play services refuse the main thread). */
    public static void getGoogleAdId(Context context, final OnGoogleAdIdReadListener listener) {
        String id = null;
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        final String googleAdId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGoogleAdIdRead(googleAdId);
            }
        });
    }
}
