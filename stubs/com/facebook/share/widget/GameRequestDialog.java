// Stand-in for the Facebook SDK's GameRequestDialog: starts the game request screen for a result
// (an intent carrying the content) and reads its result intent: the "request" id and "to"
// recipients give onSuccess, an "error" extra gives onError, a cancelled screen onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, which opens Facebook's request dialog, show starts whatever activity handles the
 * action, and the outcome comes only from its result extras.
 */
public class GameRequestDialog {
    public static final int REQUEST_CODE = 64210;
    public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.hasExtra("error")) {
                callback.onError(new FacebookException(data == null ? "no result" : data.getStringExtra("error")));
            } else {
                ArrayList<String> to = data.getStringArrayListExtra("to");
                // A missing "to" extra gives an empty recipient list, not null.
                callback.onSuccess(new Result(data.getStringExtra("request"), to == null ? new ArrayList<>() : to));
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST).putExtra("message", content.getMessage())
                .putExtra("title", content.getTitle()).putExtra("data", content.getData()).putExtra("to", content.getTo());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
