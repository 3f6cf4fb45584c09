// Stand-in for the ThinkingData analytics SDK's ThinkingAnalyticsSDK: keeps a device id and a
// distinct id (one random id each), the account id from login until logout and the super
// properties for the device in SharedPreferences, and logs (tag ThinkingAnalyticsSDK) each record
// it would send to the collector, since no collector is here. Tracking off or opted out sends
// nothing.
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";

    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END }

    private final TDConfig config;
    private final SharedPreferences prefs;
    private final Map<String, Long> eventStarts = new HashMap<>();
    private boolean enabled = true;
    private boolean optedOut;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        prefs = config.context.getSharedPreferences("thinkingdata_" + config.appId, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new instance on every call, unlike the ThinkingData SDK, which hands back the one
     * instance it keeps for the config's app id.
     */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        return new ThinkingAnalyticsSDK(config);
    }

    /**
     * Only writes the flag to the log, whereas the SDK switches its own debug logging on or off.
     */
    public static void enableTrackLog(boolean enable) {
        Log.i(TAG, "enableTrackLog " + enable);
    }

    public void enableAutoTrack(final List<AutoTrackEventType> eventTypes) {
        if (eventTypes.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            track("ta_app_install", new JSONObject());
        }
        ((Application) config.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) {
                if (eventTypes.contains(AutoTrackEventType.APP_START)) track("ta_app_start", new JSONObject());
            }
            @Override public void onActivityStopped(Activity activity) {
                if (eventTypes.contains(AutoTrackEventType.APP_END)) track("ta_app_end", new JSONObject());
            }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    public void enableTracking(boolean enabled) {
        this.enabled = enabled;
    }

    /** Stops sending and drops what is kept for the user. */
    public void optOutTracking() {
        optedOut = true;
        prefs.edit().remove("account_id").remove("super_properties").apply();
    }

    public String getDeviceId() {
        return keptId("device_id");
    }

    public String getDistinctId() {
        return keptId("distinct_id");
    }

    private String keptId(String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public void login(String accountId) {
        prefs.edit().putString("account_id", accountId).apply();
    }

    public void logout() {
        prefs.edit().remove("account_id").apply();
    }

    private JSONObject superProperties() {
        try {
            return new JSONObject(prefs.getString("super_properties", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                into.put(key, from.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return into;
    }

    public void setSuperProperties(JSONObject properties) {
        prefs.edit().putString("super_properties", merge(superProperties(), properties).toString()).apply();
    }

    public void clearSuperProperties() {
        prefs.edit().remove("super_properties").apply();
    }

    public void unsetSuperProperty(String key) {
        JSONObject kept = superProperties();
        kept.remove(key);
        prefs.edit().putString("super_properties", kept.toString()).apply();
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    public void timeEvent(String eventName) {
        eventStarts.put(eventName, SystemClock.elapsedRealtime());
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject all = merge(superProperties(), properties);
        Long start = eventStarts.remove(eventName);
        try {
            if (start != null) {
                all.put("#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        send("track", eventName, all);
    }

    private void send(String type, String eventName, JSONObject properties) {
        if (!enabled || optedOut) {
            return;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(config.timeZone);
            JSONObject record = new JSONObject();
            record.put("#type", type);
            record.put("#event_name", eventName);
            record.put("#time", format.format(new Date()));
            record.put("#distinct_id", getDistinctId());
            record.put("#account_id", prefs.getString("account_id", null));
            record.put("properties", properties);
            // The record is only written to the log, unlike the SDK, which queues records and
            // posts them over the network to the collector URL.
            Log.i(TAG, "send to " + config.serverUrl + " app " + config.appId + ": " + record);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
