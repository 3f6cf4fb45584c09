// Stand-in for the Adjust SDK's OnAdidReadListener: receives the device's adid.
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
