/*
 * Loads a cached cloud configuration from the app's data directory into the CloudConfig singleton.
 * Then, gated by a timestamp held in a static field, it starts a background thread that fetches a
 * fresh configuration over HTTPS. The download thread checks the response envelope and hands its
 * data field to the same CloudConfig parser. Only when that parse succeeds does it overwrite the
 * cached file, so the next checkConfig call starts from the new copy. Each attempt ends by
 * reporting its run time through ReportFields and logging one outcome message chosen from the
 * DownloadResult set along the way.
 */
package talmevio;

import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public final class CloudChecker {
    /**
     * Zero means no download has been started in this process; otherwise it holds the wall-clock
     * milliseconds at which the last thread was launched.
     */
    private static long lastRequestTime = 0;

    public static void checkConfig() {
        // Same path the downloader writes to, so a config saved by an earlier run is applied here
        // before any network call.
        String localConfigStr = AppInfo.getDataDir() + File.separator + "vmpcloudconfig.json";
        if (FileUtil.exists(localConfigStr)) {
            try {
                LogUtil.d("start to load local config . ");
                String configStr = FileUtil.readFile(localConfigStr);
                // A read or parse failure is only logged; control still reaches the download gate
                // below either way.
                boolean ret = CloudConfig.getInstance().parse(configStr);
                String parseResultStr;
                if (ret) {
                    parseResultStr = "parse local cloud config parse success.";
                } else {
                    parseResultStr = "parse local cloud config parse exception, ple check it's content.";
                }

                LogUtil.d(parseResultStr);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("read local cloud config exception.");
            }
        } else {
            LogUtil.d("no local cloud config was found.");
        }

        // download at first call, then at most every six hours
        long downloadInterval = 6 * 60 * 60 * 1000L;
        // The interval is 21,600,000 ms and the test uses a strict greater-than. Example: a first
        // call at time T starts a thread, a call at T + 6 h does nothing, and a call at T + 6 h +
        // 1 ms starts another.
        long now = System.currentTimeMillis();
        if (lastRequestTime == 0 || now - lastRequestTime > downloadInterval) {
            // Stamped when the thread is started, not when it finishes, so a slow or failed
            // download still holds off the next attempt for the full interval.
            lastRequestTime = System.currentTimeMillis();
            Thread downloadThread = new Thread(new ConfigDownloader());
            downloadThread.start();
        }

    }

    /**
     * Runs one download attempt; result records the outcome of the branch taken and is read by
     * logResult once the attempt ends.
     */
    public static final class ConfigDownloader implements Runnable {
        /**
         * Stays SUCCESS unless a branch of run overwrites it, so a completed save falls to the
         * default message.
         */
        private DownloadResult result = DownloadResult.SUCCESS;

        private ConfigDownloader() {
        }

        /**
         * Turns result into a single log line; SUCCESS has no case of its own and takes the
         * default branch.
         */
        private void logResult() {

            String resultMsg;
            switch (result) {
                case DOWNLOAD_CONFIG_EXCEPTION:
                    resultMsg = "download cloud config is null. ";
                    break;

                case DOWNLOAD_CONFIG_EMPTY:
                    resultMsg = "download cloud config is empty. ";
                    break;

                case DOWNLOAD_CONFIG_CONTENT_ERROR:
                    resultMsg = "download cloud config is error.";
                    break;

                case PARSE_JSON_CONFIG_EXCEPTION:
                    resultMsg = "parse cloud config exception.";
                    break;

                case DOWNLOAD_CONFIG_CONTENT_NOT_JSON:
                    resultMsg = "content is not json format.";
                    break;

                case DOWNLOAD_CODE_EXCEPTION:
                    resultMsg = "download cloud config exception.";
                    break;

                case DOWNLOAD_REPORT_EXCEPTION:
                    resultMsg = "report download result exception. ";
                    break;

                default:
                    resultMsg = "download cloud config success.";
                    break;
            }
            LogUtil.d(resultMsg);
        }

        /**
         * Every early return inside the try still passes through the finally block, so run time is
         * reported and the outcome logged on each path.
         */
        @Override
        public final void run() {
            LogUtil.d("CloudChecker download config thread start.");
            long nowTime = System.currentTimeMillis();
            long runTime = 0;
            HashMap<String, String> reportParams = new HashMap<>();
            try {
                String packageName = AppInfo.getPackageName();
                String brand = Build.MANUFACTURER;
                String model = Build.MODEL;
                String sysVersionCode = Build.VERSION.RELEASE;
                boolean isTestServer = EnvConfig.isTestEnv();
                String urlHead = isTestServer ? "https://testcloud.tgpa.qq.com/cloud_ctrl?" : "https://cloud.tgpa.qq.com/cloud_ctrl?";
                // Device values are URL encoded, as they may hold spaces.
                String paramStr = "plat_type=Android&os_version=" + URLEncoder.encode(sysVersionCode, "UTF-8") + "&manufacturer=" + URLEncoder.encode(brand, "UTF-8") + "&model=" + URLEncoder.encode(model, "UTF-8") + "&pkg_name=" + packageName + "&ver_code=" + "8" + "&ver_name=" + "1.0.8";
                String configUrl = urlHead + paramStr;
                LogUtil.d("request url: " + configUrl);
                HttpRequest request = new HttpRequest();
                // Both limits are 5000 ms, bounding how long this background thread waits to
                // connect and on each read.
                request.connectTimeout = 5000;
                request.readTimeout = 5000;
                String configStr = request.get(configUrl);
                // A null body and an empty body are told apart so the log shows which one came
                // back.
                if (configStr == null) {
                    this.result = DownloadResult.DOWNLOAD_CONFIG_EXCEPTION;
                    return;
                } else if (configStr.isEmpty()) {
                    this.result = DownloadResult.DOWNLOAD_CONFIG_EMPTY;
                    return;
                } else {
                    LogUtil.d("CloudChecker download config content: " + configStr);

                    try {
                        JSONObject jsonObject = new JSONObject(configStr);
                        // optInt gives 0 when "ret" is absent or not numeric, so an object without
                        // it takes the success branch; optString likewise yields an empty string
                        // for a missing "data".
                        int retStatus = jsonObject.optInt("ret");
                        if (retStatus == 0) {
                            String data = jsonObject.optString("data");

                            boolean ret = CloudConfig.getInstance().parse(data);
                            if (ret) {
                                // Only the data field is written, which is the same text
                                // checkConfig later passes to parse; a FileOutputStream opened
                                // without append replaces any earlier file.
                                String localConfigStr = AppInfo.getDataDir() + File.separator + "vmpcloudconfig.json";
                                FileOutputStream stream = new FileOutputStream(localConfigStr);
                                try {
                                    stream.write(data.getBytes());
                                } catch (Exception e) {
                                    LogUtil.d("FileUtil:saveFile: exception.");
                                } finally {
                                    stream.close();
                                }
                                LogUtil.d("CloudChecker save config success.");
                            } else {
                                this.result = DownloadResult.PARSE_JSON_CONFIG_EXCEPTION;
                                return;
                            }
                        } else {
                            this.result = DownloadResult.DOWNLOAD_CONFIG_CONTENT_ERROR;
                            return;
                        }
                    } catch (Exception e) {
                        this.result = DownloadResult.DOWNLOAD_CONFIG_CONTENT_NOT_JSON;
                        return;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                this.result = DownloadResult.DOWNLOAD_CODE_EXCEPTION;
            } finally {
                try {
                    // reportParams holds only run_time at this point; ReportFields adds the shared
                    // fields before sending.
                    runTime = System.currentTimeMillis() - nowTime;
                    reportParams.put("run_time", String.valueOf(runTime));
                    LogUtil.d("CloudChecker download config thread run time: " + runTime);
                    ReportFields.report(reportParams);
                } catch (Exception e) {
                    // A reporting failure replaces whatever outcome the download had, so the log
                    // then shows the report error instead.
                    this.result = DownloadResult.DOWNLOAD_REPORT_EXCEPTION;
                }
                logResult();
            }
        }
    }
}
