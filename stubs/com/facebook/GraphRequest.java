// Stand-in for the Facebook SDK's GraphRequest: no Graph server is here, so a request is answered
// on the main looper with the raw response a test set for its path and method (setResponse), or
// else with an error response; a request without an access token is answered with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, String> responses = new HashMap<>();

    /** Sets (or, with null, removes) the raw response the Graph API gives for this path and method. */
    public static void setResponse(String graphPath, HttpMethod method, String rawResponse) {
        if (rawResponse == null) {
            responses.remove(method + " " + graphPath);
        } else {
            responses.put(method + " " + graphPath, rawResponse);
        }
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(accessToken, id, null, HttpMethod.DELETE, callback);
    }

    public void executeAsync() {
        Log.i("GraphRequest", httpMethod + " " + graphPath + " " + parameters);
        String raw = responses.get(httpMethod + " " + graphPath);
        final GraphResponse response;
        if (accessToken == null) {
            response = new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        } else if (raw == null) {
            response = new GraphResponse(null, new FacebookRequestError("No Graph answer for " + graphPath));
        } else {
            response = new GraphResponse(raw, null);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }
}
