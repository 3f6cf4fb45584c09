// Stand-in for Play services' ApiException: a sign-in that gave no credential.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
