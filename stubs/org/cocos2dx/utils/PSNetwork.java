// Stand-in for the Cocos2d-x engine's network helpers: init keeps the context it is given.
package org.cocos2dx.utils;

import android.content.Context;

public class PSNetwork {
    static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
