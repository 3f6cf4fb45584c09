// Stand-in for the LINE SDK's LineApiResponseCode: the outcome of a LINE call or login.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, SERVER_ERROR, INTERNAL_ERROR
}
