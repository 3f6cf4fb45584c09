// Stand-in for the Cocos2d-x engine's native helpers: init keeps the context it is given.
package org.cocos2dx.utils;

import android.content.Context;

public class PSNative {
    static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
