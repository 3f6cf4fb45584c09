// Stand-in for the Cocos2d-x engine's renderer: keeps the portrait flag the engine would apply.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxRenderer {
    private static boolean portrait;

    public static void setPorTrait(boolean isPortrait) {
        portrait = isPortrait;
        Log.i("Cocos2dxRenderer", "setPorTrait " + portrait);
    }
}
