/*
 * Implements IBean with an empty body for each lifecycle, state, result and permission callback,
 * so a bean manager can call this bean at any point in an activity's life and nothing changes.
 */
package com.jaltarix.push.fcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltarix.base.framework.IBean;

/**
 * The push channel's bean. Cocos2dxApp reads the push data that launched the app itself, so the
 * lifecycle callbacks have nothing to do.
 */
public class FcmBean implements IBean {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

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

    /**
     * Activity results are ignored whatever the request code, so results meant for other beans
     * pass by untouched.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Permission results are dropped too, since this bean requests none.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
