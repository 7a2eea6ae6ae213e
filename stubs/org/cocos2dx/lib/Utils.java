// Stand-in for the Cocos2d-x engine's Utils: the activity it works on and hiding the navigation bar.
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.View;

public class Utils {
    private static Activity activity;

    public static void setActivity(Activity activity) {
        Utils.activity = activity;
    }

    public static void hideVirtualButton() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
