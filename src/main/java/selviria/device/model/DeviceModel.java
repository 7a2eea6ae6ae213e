package selviria.device.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the device layer keeps the UDI and when it was made.
 */
public class DeviceModel {
    public static final String UDI_KEY = "udi";
    public static final String CREATE_TIME_KEY = "udi_create_time";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("device", Context.MODE_PRIVATE);
    }

    public static String getCreateTime(Context context) {
        // Null until a UDI has been made; otherwise milliseconds since the epoch, kept as text.
        return prefs(context).getString(CREATE_TIME_KEY, null);
    }
}
