/*
 * Lifecycle bean that captures the Firebase Analytics instance when the host activity is created
 * and exposes static methods that log events through it. The instance is kept in a static field
 * shared by every caller, so the static logging methods need onCreate to have run first; the other
 * lifecycle callbacks do nothing. logEvent turns a flat JSON object into a Bundle of string
 * parameters, and purchased sends a currency and numeric value under the product name as the event
 * name.
 */
package com.jaltarix.tongji.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltarix.base.framework.IBean;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseBean implements IBean {
    /**
     * Assigned in onCreate and read by every static logging method; null until onCreate runs.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public static void logEvent(String event){
        // Null parameters log the bare event with no extra data.
        mFirebaseAnalytics.logEvent(event, null);
    }

    public static void logEvent(String event , String jsonStr){
        Bundle bundle = new Bundle();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            Iterator<String> keysItr = jsonObject.keys();

            // Values are copied as strings, so a JSON number such as 5 arrives as the text "5".
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                String value = jsonObject.getString(key);
                bundle.putString(key,value);
            }

        } catch (JSONException e) {
            // On malformed JSON the trace is printed and the event is still logged, with whatever
            // keys were copied before the failure.
            e.printStackTrace();
        }

        Log.v("FirebaseBean", "logEvent:"+ event + ", bundle:" + bundle.toString());
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public static void purchased(String product, String currency, int value){
        Bundle bundle = new Bundle();
        bundle.putString("currency", currency);
        // The int is stored as a double, e.g. 499 becomes 499.0.
        bundle.putDouble("value", value);

        Log.v("FirebaseBean", "purchased:"+ product + ", bundle:" + bundle.toString());
        mFirebaseAnalytics.logEvent(product, bundle);
    }

}
