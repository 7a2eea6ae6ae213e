package selviria.device;

import com.android.sdk.report.BaseReportSDK;
import com.bravavik.android.log.Logger;

import java.util.Arrays;

public class DeviceRepository {
    public interface CallBackImpl {
        long getFirstTime();

        int getPull();

        String getUdi();
    }

    /**
     * Reports the launch of this device (install time, pull flag, UDI), once the user has accepted
     * the agreements.
     */
    public static void startAppLauncher(CallBackImpl callBack, boolean accepted) {
        // Nothing is reported before consent, and the callback is not even asked.
        if (!accepted) {
            Logger.w("startAppLauncher - not accepted");
            return;
        }
        // Values go as text, in the order install time, pull, UDI.
        BaseReportSDK.onOneEvent("device", "launch", Arrays.asList(
                String.valueOf(callBack.getFirstTime()), String.valueOf(callBack.getPull()), callBack.getUdi()));
    }
}
