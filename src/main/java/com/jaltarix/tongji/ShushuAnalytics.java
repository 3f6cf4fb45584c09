/*
 * Wraps one ThinkingAnalyticsSDK instance behind static methods that take plain strings, so
 * callers can report events and user properties without building JSON objects themselves. init
 * must run first. It builds the config, stores the shared instance, turns on SDK logging and
 * enables install, start and end auto-tracking. Every other public method returns early while that
 * instance is null, and the getters return an empty string instead. The JSON-taking methods parse
 * the string first; if it does not parse, they print the stack trace and send nothing.
 */
package com.jaltarix.tongji;

import android.content.Context;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ShushuAnalytics {
	
	private static final String TAG = ShushuAnalytics.class.getSimpleName();
	
	public static final String TA_TIME_UTC = "GMT+7";
	public static final String TA_SERVER_URL = "https://ta.collector.example";
	public static final String TA_APP_ID = "YOUR_TA_APP_ID";
	
	/**
	 * Set only by init and read by every other method, all of which except enableAutoTrack check
	 * it for null first.
	 */
	private static ThinkingAnalyticsSDK _instance;
	
	public static void init(Context context, String appId) {
		TDConfig config = TDConfig.getInstance(context, appId, TA_SERVER_URL);
		
		// 设置默认事件时区. (可选，默认为系统时区)
		TimeZone tz = TimeZone.getTimeZone(TA_TIME_UTC);
		config.setDefaultTimeZone(tz);
		
		_instance = ThinkingAnalyticsSDK.sharedInstance(config);
		
		// 开启log模式
        ThinkingAnalyticsSDK.enableTrackLog(true);
		
		// 开启今次自动采集
		enableAutoTrack();
	}
	
	/**
	 * Dereferences _instance without a null check, so it may only run after init has assigned it.
	 */
	private static void enableAutoTrack() {
		List<ThinkingAnalyticsSDK.AutoTrackEventType> eventList = new ArrayList<>();
		eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
		eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
		eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
		_instance.enableAutoTrack(eventList);
	}
	
	public static void enableTracking(boolean enabled) {
		if(_instance == null) {return;}
		_instance.enableTracking(enabled);
	}
	
	public static void optOutTracking() {
		if(_instance == null) {return;}
		_instance.optOutTracking();
	}
	
	public static String getDeviceId() {
		if(_instance == null) {return "";}
		return _instance.getDeviceId();
	}
	
	public static String getDistinctId() {
		if(_instance == null) {return "";}
		return _instance.getDistinctId();
	}
	
	public static void login(String accountId) {
		if(_instance == null) {return;}
		
		Log.i(TAG, "login:" + accountId);
		_instance.login(accountId);
	}
	
	public static void logout() {
		if(_instance == null) {return;}
		
		Log.v(TAG, "logout()");
		_instance.logout();
	}
	 
	public static void setSuperProperties(String jsonStr) {
		if(_instance == null) {return;}
		
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonStr);
			_instance.setSuperProperties(jsonObject);
		} catch (JSONException e) { e.printStackTrace(); }
	}
	
	public static void unsetSuperProperty(String key) {
		if(_instance == null) {return;}
		
		// An empty key clears every super property instead of unsetting one, and a null key throws
		// here before reaching the SDK.
		if(key.length() == 0) {
			_instance.clearSuperProperties();
		} else {
			_instance.unsetSuperProperty(key);
		}
	}
	
	public static void userSet(String jsonStr) {
		if(_instance == null) {return;}
		
		Log.v(TAG, "userSet:" + jsonStr);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			_instance.user_set(jsonObject);
		} catch (JSONException e) { e.printStackTrace(); }
	}
	
	public static void userSetOnce(String jsonStr) {
		if(_instance == null) {return;}
		
		Log.v(TAG, "userSetOnce:" + jsonStr);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			_instance.user_setOnce(jsonObject);
		} catch (JSONException e) { e.printStackTrace(); }
	}
	
	/**
	 * The event reaches the SDK only if jsonStr parses. For example, track("level_up", "{}") sends
	 * the event with no properties, while an empty string fails to parse and the event is dropped.
	 */
	public static void track(String eventName, String jsonStr) {
		if(_instance == null) {return;}
		
		Log.i(TAG, "track:" + eventName + " jsonStr:" + jsonStr);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			_instance.track(eventName, jsonObject);
		} catch (JSONException e) { e.printStackTrace(); }
	}
	
	public static void timeEvent(String eventName) {
		if(_instance == null) {return;}
		
		Log.i(TAG, "timeEvent:" + eventName);
		_instance.timeEvent(eventName);
	}
	
}
