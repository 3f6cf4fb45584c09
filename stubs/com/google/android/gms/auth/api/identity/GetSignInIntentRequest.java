// Stand-in for Play services auth's GetSignInIntentRequest: asks for a Google ID token for a
// server client id, with a nonce.
package com.google.android.gms.auth.api.identity;

/**
 * Only the server client id and nonce are held; build copies them into the request as given, null
 * included.
 */
public class GetSignInIntentRequest {
    private final String serverClientId;
    private final String nonce;

    private GetSignInIntentRequest(String serverClientId, String nonce) {
        this.serverClientId = serverClientId;
        this.nonce = nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public String getNonce() {
        return nonce;
    }

    public static class Builder {
        private String serverClientId;
        private String nonce;

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public GetSignInIntentRequest build() {
            return new GetSignInIntentRequest(serverClientId, nonce);
        }
    }
}
