/*
 * Reads the Play install referrer once per start call and reports it through a ReferrerCallback as
 * a code and a JSON string. start drops any earlier connection, opens a new InstallReferrerClient
 * and, when setup finishes, maps the response to codes 0 to 4. It then closes the connection with
 * end. A single lazily created instance holds the client between start and end.
 */
package com.jaltarix.social.google;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoogleReferrerHelper {
    private final static String TAG = GoogleReferrerHelper.class.getSimpleName();

    private static GoogleReferrerHelper instance;
    /**
     * Non-null only while a connection opened by start is open; end resets it to null.
     */
    private InstallReferrerClient mReferrerClient;

    public static GoogleReferrerHelper getIns() {
        if (instance == null) {
            instance = new GoogleReferrerHelper();
        }
        return instance;
    }

    public interface ReferrerCallback {
        void call(int code, String result);
    }

    /**
     * Codes sent to callback: 0 with JSON on success, 1 if reading the details throws
     * RemoteException, 2 when the feature is unsupported, 3 when the service is unavailable and 4
     * for any other response. Every code but 0 comes with "".
     */
    public void start(Context context, ReferrerCallback callback) {
        Log.d(TAG, "start");
        if (mReferrerClient != null) {
            end();
        }
        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                Log.d(TAG, String.format("onInstallReferrerSetupFinished, responseCode: %d", responseCode));
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            ReferrerDetails response = mReferrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                            // The JSON has the keys referrerUrl, referrerClickTime, installTime
                            // and instantExperienceLaunched. Both times are the seconds values
                            // reported by ReferrerDetails.
                            Map<String, Object> data = new HashMap<>();
                            data.put("referrerUrl", referrerUrl);
                            data.put("referrerClickTime", referrerClickTime);
                            data.put("installTime", appInstallTime);
                            data.put("instantExperienceLaunched", instantExperienceLaunched);

                            Log.d(TAG, String.format("--- args: %s", new JSONObject(data).toString()));
                            callback.call(0, new JSONObject(data).toString());

                            // end connection
                            end();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            callback.call(1, "");
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        callback.call(2, "");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        callback.call(3, "");
                        break;
                    default:
                        callback.call(4, "");
                        break;
                }
                // Closes the connection after every response code. On the success path end has
                // already run, so this call finds a null client and does nothing.
                end();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A lost connection is only logged; no callback code is sent for it.
                Log.d(TAG, "onInstallReferrerServiceDisconnected");
            }
        });
    }

    /**
     * Calling this again when no client is open does nothing.
     */
    public void end() {
        if (mReferrerClient != null) {
            mReferrerClient.endConnection();
            mReferrerClient = null;
        }
    }
}
