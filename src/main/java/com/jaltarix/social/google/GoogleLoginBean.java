/*
 * Runs Google sign-in through the Identity API and reports the resulting ID token to one
 * registered Lua function. login starts the sign-in screen on the app activity with REQUEST_CODE.
 * The result comes back through onActivityResult, and callLuaCallbackWithResult posts the token,
 * or "" on any failure, to the GL thread. The Lua handle and the last token are static, so every
 * instance shares them.
 */
package com.jaltarix.social.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.jaltarix.base.framework.Cocos2dxApp;
import com.jaltarix.base.framework.IBean;
import com.jaltarix.nkgame.R;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Lifecycle hooks are empty apart from onActivityResult, which hands the Google sign-in's ID token
 * to the Lua login callback.
 */
public class GoogleLoginBean implements IBean {
    private static final String SIG = GoogleLoginBean.class.getSimpleName();
    public static Cocos2dxApp cocos2dxAppContext = (Cocos2dxApp) Cocos2dxApp.getContext();
    private static final int REQUEST_CODE = 17835826;
    /**
     * Last ID token received. It stays set until the next sign-in result or logout replaces it,
     * and both set it to "" on failure or sign-out.
     */
    public static String ID_TOKEN = "";

    /**
     * Lua function handle from Cocos2dxLuaJavaBridge; -1 means none is registered, and results are
     * then dropped.
     */
    protected static int loginCallback = -1;

    /**
     * Releases the previous handle before storing the new one, so each replaced Lua function is
     * freed once. If releasing throws, the slot is left at -1 and the new handle is not kept.
     */
    public static void setLoginCallback(final int callback) {
        try {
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
    /**
     * Posts the Lua call to the GL thread instead of calling it from the UI thread that delivers
     * activity results. The -1 check happens before posting, so a handle registered afterwards
     * does not receive this result.
     */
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
        // Other request codes are not this bean's sign-in and are ignored.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A cancelled or failed sign-in gives no credential and reaches Lua as "".
        try {
            ID_TOKEN = Identity.getSignInClient(activity).getSignInCredentialFromIntent(data).getGoogleIdToken();
        } catch (Exception e) {
            ID_TOKEN = "";
            Log.e(SIG, "onActivityResult err message = " + e.getMessage(), e);
        }
        callLuaCallbackWithResult(ID_TOKEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * isRelogin is only logged. Every login asks for an ID token bound to the server client id and
     * carrying a nonce.
     */
    public void login(boolean isRelogin) {
       Log.d(SIG, "login isRelogin = " + isRelogin);
       googleSignIn(true, true);
    }

    public void logout() {
        Log.d(SIG, "logout");
        try {
            Identity.getSignInClient(cocos2dxAppContext).signOut();
        } catch (Exception e) {
            Log.e(SIG, "logout err message = " + e.getMessage(), e);
        }
        // The stored token is cleared even if signOut threw.
        ID_TOKEN = "";
    }

    public void googleSignIn(boolean setAudience,boolean setNonce) {
        try {
            // Asks for an ID token, for the server's client id and with a fresh nonce when set.
            GetSignInIntentRequest.Builder builder = GetSignInIntentRequest.builder();
            if (setAudience) {
                builder.setServerClientId(cocos2dxAppContext.getString(R.string.default_web_client_id));
            }
            if (setNonce) {
                builder.setNonce(UUID.randomUUID().toString());
            }
            // This only opens the sign-in screen; the token arrives later in onActivityResult
            // under REQUEST_CODE. Any failure up to this point reports "" to Lua at once.
            Intent signInIntent = Identity.getSignInClient(cocos2dxAppContext).getSignInIntent(builder.build());
            cocos2dxAppContext.startActivityForResult(signInIntent, REQUEST_CODE);
        } catch (Exception e) {
            Log.e(SIG, "googleSignIn err message = " + e.getMessage(), e);
            callLuaCallbackWithResult("");
        }
    }
}
