package com.jaltarix.social.facebook;

/**
 * Names of the operations FacebookBean dispatches. They are String constants, so FacebookBean can
 * keep one in a String field, save it in a Bundle and compare it with ==.
 */
public class RequestType
{
    public static final String NONE = "NONE";
    public static final String LOGIN = "LOGIN";
    public static final String GET_UNAUTHORIZED_FRIENDS = "GET_UNAUTHORIZED_FRIENDS";
    public static final String GET_REQUEST_ID = "GET_REQUEST_ID";
    public static final String SEND_INVITE = "SEND_INVITE";
    public static final String SHARE_FEED = "SHARE_FEED";
}
