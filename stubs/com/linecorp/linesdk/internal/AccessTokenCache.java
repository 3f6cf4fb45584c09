// Stand-in for the LINE SDK's token store: holds the access token a successful login gave, as the
// SDK keeps it on the device, until a logout clears it.
package com.linecorp.linesdk.internal;

import com.linecorp.linesdk.LineAccessToken;

public class AccessTokenCache {
    private static LineAccessToken accessToken;

    public static LineAccessToken get() {
        return accessToken;
    }

    public static void save(LineAccessToken token) {
        accessToken = token;
    }

    public static void clear() {
        accessToken = null;
    }
}
