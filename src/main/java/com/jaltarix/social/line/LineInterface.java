/*
 * Static entry points for LINE login that forward to LineBean. setLoginCallback passes the Lua
 * handle straight to LineBean whether or not a bean exists. login and logout fetch the app's
 * LineBean and post the call to the main handler with a 48 ms delay, doing nothing when there is
 * none.
 */
package com.jaltarix.social.line;

import android.util.Log;

import com.jaltarix.base.framework.Cocos2dxApp;

public class LineInterface {
    public static String SIG = LineInterface.class.getSimpleName();

    protected static int loginCallback = -1;
    protected static int accessTokenRefreshCallback = -1;

    public static void setLoginCallback(final int callback) {
        try {
            LineBean.setLoginCallback(callback);
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    public static void login(final boolean isRelogin) {
        try {
            Cocos2dxApp cocos2dxApp = (Cocos2dxApp) Cocos2dxApp.getContext();
            final LineBean lineBean = cocos2dxApp.getLineBean();
            if (lineBean != null) {
                // LineBean.login moves the work on again to the GL thread, so the call goes from
                // the main handler to the GL thread. Exceptions at either step are only logged.
                cocos2dxApp.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            lineBean.login(isRelogin);
                        } catch (Exception e) {
                            Log.e(SIG, e.getMessage(), e);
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
        final LineBean lineBean = cocos2dxApp.getLineBean();
        if (lineBean != null) {
            cocos2dxApp.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        lineBean.logout();
                    } catch (Exception e) {
                        Log.e(SIG, e.getMessage(), e);
                    }
                }
            }, 48L);
        }


    }
}
