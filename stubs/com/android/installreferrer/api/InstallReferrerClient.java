// Stand-in for the Play Install Referrer library's InstallReferrerClient: the store's answer (a
// response code and referrer details) is what a test's own call to setResponse gave; without it
// the service is unavailable. startConnection answers on the main looper.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    private static int responseCode = InstallReferrerResponse.SERVICE_UNAVAILABLE;
    private static ReferrerDetails details;
    private boolean connected;

    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
        public static final int PERMISSION_ERROR = 4;
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The store's answer: OK with details, or another code; OK without details fails the read. */
    public static void setResponse(int code, ReferrerDetails referrerDetails) {
        responseCode = code;
        details = referrerDetails;
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        final int code = responseCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = code == InstallReferrerResponse.OK;
                listener.onInstallReferrerSetupFinished(code);
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("Service not connected.");
        }
        if (details == null) {
            throw new RemoteException("The store gave no referrer.");
        }
        return details;
    }
}
