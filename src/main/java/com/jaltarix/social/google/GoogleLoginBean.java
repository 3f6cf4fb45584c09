package com.jaltarix.social.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jaltarix.base.framework.Cocos2dxApp;
import com.jaltarix.base.framework.IBean;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Lifecycle hooks are empty, so this bean only holds the Lua login callback and a login entry
 * point.
 */
public class GoogleLoginBean implements IBean {
    private static final String SIG = GoogleLoginBean.class.getSimpleName();
    /**
     * Evaluated once at class load, so the app context must already exist when this class is first
     * touched.
     */
    public static Cocos2dxApp cocos2dxAppContext = (Cocos2dxApp) Cocos2dxApp.getContext();
    private static final int REQUEST_CODE = 17835826;
    public static String ID_TOKEN = "";

    protected static int loginCallback = -1;

    public static void setLoginCallback(final int callback) {
        try {
            // -1 means no Lua function is held. The old handle is released before being replaced,
            // so each handle is released once. If the release throws, the slot resets to -1 and
            // the new callback is not kept.
            if (loginCallback != -1) {
                Log.d(SIG, "setLoginCallback :" + loginCallback);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallback);
            }
            loginCallback = callback;
        } catch (Exception e) {
            loginCallback = -1;
            Log.e(SIG, "setLoginCallback err message = " + e.getMessage(), e);
        }
    }
    protected void callLuaCallbackWithResult(final String result) {
        if (loginCallback != -1) {
            ((Cocos2dxApp) Cocos2dxApp.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallback, result);
                }
            });
        }
    }
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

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
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(SIG, "onActivityResult requestCode = " + requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void login(boolean isRelogin) {
       Log.d(SIG, "login isRelogin = " + isRelogin);
       // isRelogin is only logged. Every login requests audience and nonce.
       googleSignIn(true, true);
    }

    public void logout() {
    }

    public void googleSignIn(boolean setAudience,boolean setNonce) {
    }
}
