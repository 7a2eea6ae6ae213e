/*
 * Keeps acceptance flags in the shared "app" preferences: markAccepted stores "1" under a key, and
 * isAccepted treats any non-empty stored value as accepted.
 */
package com.bravavik.android.appsupport;

import android.content.SharedPreferences;

public class ProtocolStore {
    public static String protocolKey = "protocol";

    public static void markAccepted(String key) {
        SharedPreferences.Editor ed = AppFacade.getPrefs().edit();
        ed.putString(key, "1");
        ed.apply();
    }

    public static boolean isAccepted(String key){
        String content = AppFacade.getPrefs().getString(key,"");
        return content != null && !content.isEmpty();
    }
}
