// Stand-in for the Facebook SDK's MessageDialog: starts the Messenger share screen for a result,
// with an intent carrying the link.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    public static final int REQUEST_CODE = 64208;
    public static final String ACTION_MESSAGE = "com.facebook.share.MESSAGE";

    public static void show(Activity activity, ShareLinkContent content) {
        activity.startActivityForResult(new Intent(ACTION_MESSAGE).putExtra("link", String.valueOf(content.getContentUrl())), REQUEST_CODE);
    }
}
