package selviria.device;

import android.content.pm.PackageManager;
import android.os.Build;

public class AppHelper {
    public static String getVersionName() {
        try {
            // Needs DeviceHelper.configure first; Device.context is null until then.
            return Device.context.getPackageManager().getPackageInfo(Device.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
