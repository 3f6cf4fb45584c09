/*
 * Runs LINE login and sends the access token, or "" on a failed login, to one registered Lua
 * function. onCreate builds a shared LineApiClient. login, on the GL thread, returns the stored
 * token when verifyToken succeeds and otherwise opens the LINE login activity with REQUEST_CODE.
 * onActivityResult then reads that activity's result. Every token reaches Lua through
 * onResultToLua, and the client and the Lua handle are static, shared by every instance.
 */
package com.jaltarix.social.line;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.jaltarix.base.framework.Cocos2dxApp;
import com.jaltarix.base.framework.IBean;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LineBean implements IBean {
    public static Cocos2dxApp cocos2dxAppContext = (Cocos2dxApp) Cocos2dxApp.getContext();
    protected static final String CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
    private static final String SIG = LineBean.class.getSimpleName();
    private static final int REQUEST_CODE = 145245646;
    /**
     * Built in onCreate. It stays null if onCreate has not run or building threw; login then
     * always opens the login screen and logout does nothing.
     */
    private static LineApiClient lineApiClient;
    /**
     * -1 means no Lua function is registered, and results are then dropped.
     */
    protected static int loginCallback = -1;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
       
        try {
            LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(cocos2dxAppContext, CHANNEL_ID);
            lineApiClient = apiClientBuilder.build();
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, final int resultCode, final Intent intent) {
        Log.d(SIG, "onActivityResult requestCode = " + requestCode);
        // Only the login activity started by login is handled; other request codes are logged and
        // ignored.
        if (requestCode != REQUEST_CODE) {
            Log.w(SIG, "Unsupported Request");
            return;
        }
        // The intent is parsed on the GL thread. onResultToLua posts once more, so the Lua call
        // runs in a later queued GL task.
        cocos2dxAppContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(intent);
                    Log.d(SIG, "onActivityResult result = " + result.getResponseCode());
                    // Any response code other than SUCCESS sends "" to Lua.
                    if (result.getResponseCode() != LineApiResponseCode.SUCCESS) {
                        LineBean.onResultToLua("");
                        return;
                    }
                    // A SUCCESS result without a credential sends nothing to Lua, and an exception
                    // while parsing is only logged.
                    if (result.getLineCredential() != null) {
                        String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                        LineBean.onResultToLua(accessToken);
                        Log.d(SIG, "onActivityResult accessToken received");
                    }
                } catch (Exception e) {
                    Log.e(SIG, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void login(boolean isRelogin) {
        Log.d(SIG, "login isRelogin = " + isRelogin);
        cocos2dxAppContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A token that still verifies is reused, so a valid session skips the login
                    // screen. If verification fails, execution falls through to a fresh login.
                    if (lineApiClient != null) {
                        LineApiResponse verifyResponse = lineApiClient.verifyToken();
                        Log.d(SIG,"verifyResponse: " + verifyResponse.isSuccess());
                        if (verifyResponse.isSuccess()) {
                            LineAccessToken accessToken = lineApiClient.getCurrentAccessToken().getResponseData();
                            LineBean.onResultToLua(accessToken.getTokenString());
                            return;
                        }
                    }
                    Log.d(SIG, "login getLoginIntent");
                    // Only the PROFILE scope is requested.
                    LineAuthenticationParams params = new LineAuthenticationParams.Builder()
                            .scopes(Collections.singletonList(Scope.PROFILE))
                            .build();
                    Intent loginIntent = LineLoginApi.getLoginIntent(cocos2dxAppContext, CHANNEL_ID, params);
                    cocos2dxAppContext.startActivityForResult(loginIntent, REQUEST_CODE);
                } catch (Exception e) {
                    Log.e(SIG, e.getMessage(), e);
                }
            }
        });

    }

    public void logout() {
        Log.d(SIG, "logout");
        cocos2dxAppContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lineApiClient != null) {
                        lineApiClient.logout();
                    }
                } catch (Exception e) {
                    Log.e(SIG, e.getMessage(), e);
                }
            }
        });

    }

    /**
     * Frees the previous Lua handle before replacing it. If releasing throws, the slot stays at -1
     * and the new handle is dropped.
     */
    public static void setLoginCallback(int callback) {
        try {
            if (loginCallback != -1) {
                Log.d(SIG, "setLoginCallback :" + loginCallback);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallback);
               loginCallback = -1;
            }
            loginCallback = callback;
        } catch (Exception e) {
            loginCallback = -1;
            Log.e(SIG, e.getMessage(), e);
        }

    }
    /**
     * The -1 check runs inside the posted task. It therefore uses whatever handle is registered
     * when the task runs, not when it was posted.
     */
    private static void onResultToLua(final String token) {
        cocos2dxAppContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != -1) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallback, token);
                }
            }
        });
    }
}
