// Stand-in for Play services auth's SignInClient: the sign-in screen's intent (carrying the server
// client id and nonce; returned plainly instead of as a Task of a PendingIntent), and the
// credential read from that screen's result intent ("id_token"), or ApiException when it has none.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;

public class SignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.identity.SIGN_IN";

    SignInClient() {
    }

    public Intent getSignInIntent(GetSignInIntentRequest request) {
        return new Intent(ACTION_SIGN_IN).putExtra("server_client_id", request.getServerClientId())
                .putExtra("nonce", request.getNonce());
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String idToken = data == null ? null : data.getStringExtra("id_token");
        if (idToken == null) {
            throw new ApiException("16: sign-in gave no credential");
        }
        return new SignInCredential(idToken);
    }

    public void signOut() {
        Log.i("SignInClient", "signOut");
    }
}
