/*
 * Static helpers that build Adjust SDK events from an event token plus string callback parameters
 * and submit them, logging each call at debug level. The three tracking methods wrap their work in
 * a try block, so JSON or SDK errors are logged and swallowed rather than thrown to the caller.
 * addSessionCallbackParameter registers a key and value as an Adjust global callback parameter
 * instead of tying it to a single event.
 */
package com.jaltarix.tongji.adjust;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Iterator;

import org.json.JSONObject;

public class AdjustAPI {
    private static final String TAG =  AdjustAPI.class.getSimpleName();

    public static void trackEvent(String eventCode, String jsonStr) {
        try {

            Log.d(TAG, "adjust track event code = "+eventCode+", jsonStr = "+jsonStr);

            AdjustEvent adjustEvent = new AdjustEvent(eventCode);

            // A malformed jsonStr throws here, before the event is submitted, so nothing is
            // tracked for that call.
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keysItr = jsonObject.keys();

            // Each top-level key becomes one callback parameter, with its value read as a string.
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                String value = jsonObject.getString(key);
                adjustEvent.addCallbackParameter(key, value);
            }

            Adjust.trackEvent(adjustEvent);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    public static void trackEventByCode(String eventCode, String uid) {
        try {

            Log.d(TAG, "adjust track event code = "+eventCode+", uid = "+uid);

            AdjustEvent adjustEvent = new AdjustEvent(eventCode);
            adjustEvent.addCallbackParameter("uid", uid);
            Adjust.trackEvent(adjustEvent);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    public static void trackPurchasedEvent(String eventCode, float price, String currency, String orderId, String uid) {
        try {

            Log.d(TAG, "adjust track purchase event code = "+eventCode+", price = "+price+", currency = "+currency+", orderId = "+orderId+", uid = "+uid);

            AdjustEvent adjustEvent = new AdjustEvent(eventCode);
            adjustEvent.setRevenue(price, currency);
            // A null or empty orderId leaves the event without an order id, while revenue and uid
            // are still sent.
            if(orderId!=null && !orderId.isEmpty())
                adjustEvent.setOrderId(orderId);
            adjustEvent.addCallbackParameter("uid", uid);
            Adjust.trackEvent(adjustEvent);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Unlike the tracking methods, this one has no try block, so an exception from the SDK reaches
     * the caller.
     */
    public static void addSessionCallbackParameter(String key, String value) {
        Log.d(TAG, "addSessionCallbackParameter，key = "+key+", value = "+value);
        Adjust.addGlobalCallbackParameter(key, value);
    }
}
