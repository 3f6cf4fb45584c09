// Stand-in for the LINE SDK's LineApiClient: verifies and hands out only the token held from a
// login through the login screen (none before one); logout clears it.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.internal.AccessTokenCache;

public class LineApiClient {
    LineApiClient() {
    }

    public LineApiResponse<LineCredential> verifyToken() {
        LineAccessToken token = AccessTokenCache.get();
        return token == null ? LineApiResponse.<LineCredential>createAsError(LineApiResponseCode.INTERNAL_ERROR)
                : LineApiResponse.createAsSuccess(new LineCredential(token));
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineAccessToken token = AccessTokenCache.get();
        return token == null ? LineApiResponse.<LineAccessToken>createAsError(LineApiResponseCode.INTERNAL_ERROR)
                : LineApiResponse.createAsSuccess(token);
    }

    public LineApiResponse<?> logout() {
        AccessTokenCache.clear();
        return LineApiResponse.createAsSuccess(null);
    }
}
