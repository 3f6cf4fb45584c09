/*
 * Static pass-through that forwards each event and purchase call unchanged to FirebaseBean, so
 * FirebaseBean.onCreate must have run first.
 */
package com.jaltarix.tongji.firebase;

public class FirebaseInterface {


    public static void logEvent(String event){
        FirebaseBean.logEvent(event);
    }

    public static void logEvent(String event , String jsonStr){
        FirebaseBean.logEvent(event, jsonStr);
    }

    public static void purchased(String product, String currency, int value){
        FirebaseBean.purchased(product, currency, value);
    }


}
