// Stand-in for the OAID library (not part of this build): this host has no OAID provider, so the
// OAID is empty, as the library gives on a device without one.
package magic.oaid;

import android.content.Context;

public class MagicOAID {
    public static String get(Context context) {
        return "";
    }
}
