/*
 * Static entry points for Google login that look up the channel's GoogleLoginBean and forward to
 * it. login and logout post the bean call to the main handler with a 48 ms delay, and they do
 * nothing when the channel has no Google bean. setLoginCallback either stores the Lua handle in
 * GoogleLoginBean or releases it.
 */
package com.jaltarix.social.google;

import android.util.Log;

import com.jaltarix.base.framework.Cocos2dxApp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GoogleLoginInterface {

    public static String SIG = GoogleLoginInterface.class.getSimpleName();

    protected static int loginCallback = -1;
    protected static int accessTokenRefreshCallback = -1;


    public static void setLoginCallback(int callback) {
        // The callback is stored only when the channel provides a Google bean. Otherwise the
        // handle is released at once.
        if (((Cocos2dxApp)Cocos2dxApp.getContext()).getChannelImpl().getGoogleSignInBean() != null) {
            try {
                 GoogleLoginBean.setLoginCallback(callback);
            } catch (Exception e) {
                Log.e(SIG, " setLoginCallback err message = " + e.getMessage(), e);
            }
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
        }
    }

    public static void login(final boolean isRelogin) {
        try {
            Cocos2dxApp cocos2dxApp = (Cocos2dxApp) Cocos2dxApp.getContext();
            final GoogleLoginBean googleLoginBean = cocos2dxApp.getChannelImpl().getGoogleSignInBean();
            if (googleLoginBean != null) {
                // The bean found now is captured for the delayed run. An exception inside the run
                // is only logged.
                cocos2dxApp.getMainHandler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            googleLoginBean.login(isRelogin);
                        } catch (Exception e) {
                            Log.e(SIG, " login err message = " + e.getMessage(), e);
                        }

                    }
                }, 48L);
            }
        } catch (Exception e) {
            Log.e(SIG, " login getLineBean err message = " + e.getMessage(), e);
        }

    }

    public static void logout() {
        // This lookup is outside any try block, so unlike in login an exception from it reaches
        // the caller.
        Cocos2dxApp cocos2dxApp = (Cocos2dxApp) Cocos2dxApp.getContext();
        final GoogleLoginBean googleLoginBean = cocos2dxApp.getChannelImpl().getGoogleSignInBean();
        if (googleLoginBean != null) {
            cocos2dxApp.getMainHandler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        googleLoginBean.logout();
                    } catch (Exception e) {
                        Log.e(SIG, " logout err message = " + e.getMessage(), e);
                    }

                }
            }, 48L);
        }

    }
}
