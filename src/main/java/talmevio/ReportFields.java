/*
 * Fills a caller's parameter map with fields shared by every report and sends the map at once as a
 * download-config event. The shared fields are a per-process number, build and device details, and
 * several identifiers. report relies on addCommonFields changing the passed map in place, so the
 * caller's own entries, such as run_time, travel with the common ones.
 */
package talmevio;

import android.os.Build;

import com.tencent.tgpa.simple.gradish.GradishWrapper;

import java.util.HashMap;

public final class ReportFields {
    private static String cachedVmpNumber;

    /**
     * Writes into params in place; an entry the caller already set under one of these keys is
     * overwritten.
     */
    public static void addCommonFields(HashMap<String, String> params) {
        params.put("vmp_number", getVmpNumber());
        params.put("package_name", String.valueOf(AppInfo.getPackageName()));
        params.put("report_time", DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.value));
        params.put("version_code", "8");
        params.put("version_name", "1.0.8");
        params.put("unique_id3", String.valueOf(GradishWrapper.getCommonUniqueIDL2()));
        params.put("unique_id", String.valueOf(GradishWrapper.getCommonUniqueIDWithoutFlag()));
        params.put("xid", String.valueOf(GradishWrapper.getCommonUniqueID2WithoutFlag()));
        params.put("oaid", String.valueOf(OaidHelper.getOaid()));
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        params.put("sdk_type", "simple");
    }

    public static void report(HashMap<String, String> params) {
        addCommonFields(params);

        Reporter.report(EventType.VMP_DOWNLOAD_CONFIG, Reporter.ReportMode.ReportNow, params);
    }

    // Built once per process and then reused from memory
    private static String getVmpNumber() {
        // Because the cached number keeps its first timestamp, it differs from report_time on
        // every later report in the same process.
        if (cachedVmpNumber != null) {
            return cachedVmpNumber;
        }
        cachedVmpNumber = DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN1.value) + "_" + GradishWrapper.getCommonUniqueID();
        return cachedVmpNumber;
    }
}
