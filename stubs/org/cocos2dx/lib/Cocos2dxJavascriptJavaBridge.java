// Stand-in for the Cocos2d-x engine's script bridge: there is no script engine here, so the code
// the script would run is logged under the tag "Cocos2dxJsBridge".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    /**
     * Hands script code to the engine; here it is logged.
     */
    public static void evalString(String value) {
        Log.i("Cocos2dxJsBridge", value);
    }
}
