/*
 * Lists the activity lifecycle and result callbacks a bean receives; Cocos2dxApp relays its events
 * to beans through its BeanManager, and every callback except onRequestPermissionsResult also
 * carries the activity.
 */
package com.jaltarix.base.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IBean {
    void onCreate(Activity activity, Bundle savedInstanceState);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onRestoreInstanceState(Activity activity,Bundle savedInstanceState);
    void onRestart(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onSaveInstanceState(Activity activity,Bundle outState);
    void onDestroy(Activity activity);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
