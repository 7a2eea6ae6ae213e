package selviria.device;

import android.content.Context;

public class DeviceHelper {
    /**
     * Gives the device layer the application context and the channel id (QID) it reports.
     */
    public static void configure(Context context, String qid) {
        // Only the application context is kept, so no activity is held statically.
        Device.context = context.getApplicationContext();
        Device.qid = qid;
    }
}
