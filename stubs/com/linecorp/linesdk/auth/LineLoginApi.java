// Stand-in for the LINE SDK's LineLoginApi: the login screen's intent (carrying the channel id and
// scopes), and the result read from that screen's result intent: its "response_code" (a
// LineApiResponseCode name) and "access_token". A successful login's token is held for later calls.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.internal.AccessTokenCache;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(ACTION_LOGIN).putExtra("channel_id", channelId).putExtra("scopes", String.valueOf(params.getScopes()));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra("response_code") == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        LineApiResponseCode code = LineApiResponseCode.valueOf(intent.getStringExtra("response_code"));
        String token = intent.getStringExtra("access_token");
        if (code != LineApiResponseCode.SUCCESS || token == null) {
            return new LineLoginResult(code == LineApiResponseCode.SUCCESS ? LineApiResponseCode.INTERNAL_ERROR : code, null);
        }
        LineAccessToken accessToken = new LineAccessToken(token);
        AccessTokenCache.save(accessToken);
        return new LineLoginResult(code, new LineCredential(accessToken));
    }
}
