package selviria.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zm.sdk.launcher.events.EventCenter;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import selviria.device.model.DeviceModel;

/**
 * The device's ids. Hardware ids the system withholds come back empty.
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public class Device {
    // Set by DeviceHelper.configure; every getter here needs it.
    static Context context;
    static String qid = "";

    private static TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMEI() {
        try {
            String imei = telephony().getImei();
            // Null from the system becomes empty, and so does a SecurityException when permission
            // is missing.
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getSimImei(int slot) {
        try {
            // Unlike getIMEI, a failure here gives null, not an empty string.
            return telephony().getImei(slot);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getDeviceId() {
        try {
            return telephony().getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getAndroidId() {
        // May be null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getQID() {
        return qid;
    }

    /**
     * The device's own id, made once and kept with its creation time; EventCenter hears of a new one.
     */
    public static synchronized String getUDI() {
        SharedPreferences prefs = DeviceModel.prefs(context);
        String udi = prefs.getString(DeviceModel.UDI_KEY, "");
        // A stored UDI is returned as is, so the id stays the same across launches.
        if (!udi.isEmpty()) return udi;
        udi = UUID.randomUUID().toString();
        // apply writes in the background; the method's lock keeps two callers in this process from
        // making two UDIs.
        prefs.edit().putString(DeviceModel.UDI_KEY, udi)
                .putString(DeviceModel.CREATE_TIME_KEY, String.valueOf(System.currentTimeMillis())).apply();
        // Listeners hear only of a newly made UDI, not of one read back.
        EventCenter.dispatchUdi(udi);
        return udi;
    }

    /**
     * An id derived from the Android id, the same for the same device and app signer.
     */
    public static String getNewDeviceId() {
        String androidId = getAndroidId();
        // A name-based (version 3) UUID of the id's UTF-8 bytes, so the same Android id always
        // gives the same result.
        return UUID.nameUUIDFromBytes((androidId == null ? "" : androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getAppID() {
        return context.getPackageName();
    }
}
