/*
 * Collects device identifiers (the Adjust id, the Google advertising id and the Android id) and
 * install-referrer parameters, and hands them to Lua callbacks as strings. The synchronous path
 * builds JSON directly. The asynchronous path fills a shared results map from a background handler
 * and from Adjust listeners, and reports once all three keys are present by posting the JSON to
 * the GL thread. State is shared through one pending Lua callback id and that map, so a new async
 * request supersedes an earlier one.
 */
package com.jaltarix.base.util;

import android.content.Context;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnGoogleAdIdReadListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jaltarix.base.framework.Cocos2dxApp;
import com.jaltarix.social.google.GoogleReferrerHelper;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class NativeAPI {
    private static final String TAG = "NativeAPI";

    private static String _googleID;

    /**
     * -1 means no Lua callback is pending; any other value is a Lua function reference that must
     * be released exactly once through the bridge.
     */
    protected static int getAdjustRelativeInfoCallback = -1;
    /**
     * Holds the keys "adjustId", "googleAdId" and "androidId"; the number of keys present, not
     * their values, decides when the async result is reported.
     */
    protected static Map<String, String> asyncGetAdjustRelativeResults = new HashMap<String, String>();

    /**
     * On any exception this logs and returns an empty string instead of JSON, so callers must
     * handle a non-JSON reply.
     */
    public static String getAdjustRelativeInfo() {
        try {
            JSONObject ret = new JSONObject();
            {
                ret.put("adjustId", getAdjustId());
                ret.put("googleAdId", CommonTools.getGoogleAdvertisingID());
                ret.put("androidId", CommonTools.getAndroidId());
            }
            return ret.toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return "";
        }
    }
    /**
     * Releases any still-pending callback before replacing it and clears the map, so values left
     * from an earlier request cannot count toward the three keys of this one.
     */
    public static void asyncGetAdjustRelativeInfo(int callbackId) {
        if (getAdjustRelativeInfoCallback != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(getAdjustRelativeInfoCallback);
        }
        getAdjustRelativeInfoCallback = callbackId;
        asyncGetAdjustRelativeResults.clear();

        final Cocos2dxApp cocos2dxAppContext = (Cocos2dxApp) Cocos2dxApp.getContext();
        cocos2dxAppContext.getBackgroundHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Android id is stored synchronously, while the other two ids arrive later
                    // through listeners in either order; each arrival triggers a check.
                    asyncGetAdjustRelativeResults.put("androidId", CommonTools.getAndroidId());
                    asyncGetAdjustId();
                    asyncGetGoogleAdId();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }, 500);
    }

    /**
     * Example: after androidId and adjustId arrive the size is 2 and nothing happens; when
     * googleAdId arrives the size reaches 3 and reporting is scheduled 50 ms later.
     */
    private static void checkResultAndCallback() {
        // Only report once adjustId, googleAdId and androidId have all arrived
        if (asyncGetAdjustRelativeResults.size() < 3) {
            return;
        }
        final Cocos2dxApp cocos2dxAppContext = (Cocos2dxApp) Cocos2dxApp.getContext();
        cocos2dxAppContext.getBackgroundHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject ret = new JSONObject();
                    {
                        ret.put("adjustId", asyncGetAdjustRelativeResults.get("adjustId"));
                        ret.put("googleAdId", asyncGetAdjustRelativeResults.get("googleAdId"));
                        ret.put("androidId", asyncGetAdjustRelativeResults.get("androidId"));
                    }

                    // Lua may only be called on the GL thread, so the call is posted there.
                    cocos2dxAppContext.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting to -1 after the call makes any later trigger a no-op, so
                            // the callback fires and is released only once.
                            if (getAdjustRelativeInfoCallback != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getAdjustRelativeInfoCallback, ret.toString());
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(getAdjustRelativeInfoCallback);
                                getAdjustRelativeInfoCallback = -1;
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }, 50);
    }

    /**
     * Always returns an empty string, so the synchronous JSON's adjustId is empty; a real value
     * comes only from asyncGetAdjustId.
     */
    public static String getAdjustId() {
        return  "";
    }

    public static void asyncGetAdjustId() {
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                asyncGetAdjustRelativeResults.put("adjustId", adid);
                checkResultAndCallback();
            }
        });
    }

    public static void asyncGetGoogleAdId() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(Cocos2dxApp.getContext());
        // Without Play Services an empty string is stored instead, so the key count can still
        // reach three and the Lua callback is still answered.
        if (result != ConnectionResult.SUCCESS) {
            Log.e(TAG, "[asyncGetGoogleAdId] Google Play Service not available in your device!!");
            asyncGetAdjustRelativeResults.put("googleAdId", "");
            checkResultAndCallback();
            return;
        }

        Adjust.getGoogleAdId(Cocos2dxApp.getContext(), new OnGoogleAdIdReadListener() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                asyncGetAdjustRelativeResults.put("googleAdId", googleAdId);
                checkResultAndCallback();
            }
        });
    }

    /**
     * Each referrer result is passed to Lua unchanged, and the callback reference is released
     * right after the call; ret is only logged.
     */
    public static void getInstallParams(final int callback){
        Context c = Cocos2dxApp.getContext();
        GoogleReferrerHelper.getIns().start(c, new GoogleReferrerHelper.ReferrerCallback() {
            @Override
            public void call(final int ret,final String params) {
                final Cocos2dxApp cocos2dxAppContext = (Cocos2dxApp) Cocos2dxApp.getContext();
                cocos2dxAppContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG,"getInstallParams ret="+ret+",params="+params);
                        try {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, params);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
            }
        });

    }
}
