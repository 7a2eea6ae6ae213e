// Stand-in for the Cocos2d-x script bridge: there is no script engine in this build, so each script
// the app evaluates is logged and kept, in order, for whoever looks at what the game was told.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = Collections.synchronizedList(new ArrayList<>());

    public static int evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
        evaluated.add(script);
        return 0;
    }
}
