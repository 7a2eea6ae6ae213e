/*
 * Forwards the context to DeviceHelper.configure with an empty second argument.
 */
package selviria.device;

import android.content.Context;

public class ReportDevice {
    public static void init(Context context) {
        DeviceHelper.configure(context, "");

    }
}
