/*
 * Keeps one process-wide record of the hot SDK patch, a dex file in the app's private tmsdkpatch
 * directory that is checked against an MD5 held in preferences and loaded through its own
 * DexClassLoader. getPatchInfo is the entry point: it stores the host context that every
 * preference and path helper needs, loads the local patch if none is held, drops a patch flagged
 * as failed or rolled back, and may start a background network refresh. The refresh is throttled
 * by a per-day request counter and by a ten-minute gap after a success, both kept in the
 * TMSDKPrefer shared preferences. Its result arrives in PatchUpdateCallback. Versions that failed
 * are remembered in SettingStore so they are not downloaded again.
 */
package com.tencent.tmselfupdatesdk.patch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmassistantbase.common.download.ITMAssistantDownloadClientListener;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.util.CommonUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.entry.TMSelfUpdateManagerImpl;
import com.tencent.yybsdk.apkpatch.util.FileUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PatchManager {
    /**
     * 默认每天拉取更新包最大次数
     */
    private static final int MAX_DAILY_REQUESTS = com.tencent.tmassistantbase.common.SdkConfig.isDebug ? 100000 : 3;
    /**
     * 更新包入口类
     */
    private static final String ENTRY_CLASS_NAME = TMSelfUpdateManagerImpl.class.getName();
    /**
     * Created lazily by getInstance under the class lock, so all callers share one manager and its
     * state.
     */
    private static PatchManager instance = null;
    /**
     * 当前正在运行中的更新包信息
     */
    private PatchInfo patchInfo;
    /**
     * Only getPatchInfo assigns this, so the preference helpers, getPatchPath and getPatchDir need
     * getPatchInfo to have run first or they dereference null.
     */
    private Context context;
    /**
     * 是否正在加载本地更新包
     */
    private volatile boolean isLoading = false;
    /**
     * Attached to the PatchRequest when refreshPatchFromNetwork first creates it, so request
     * results reach PatchUpdateCallback.
     */
    private UpdateCallback updateCallback = new PatchUpdateCallback(this);
    /**
     * Created lazily under the instance lock in refreshPatchFromNetwork and reused by every later
     * refresh.
     */
    private PatchRequest patchRequest;
    private ITMAssistantDownloadClientListener downloadListener = new DownloadClientListener(this);
    /**
     * Response that reported a patch, cached by PatchUpdateCallback before it decides whether to
     * download.
     */
    private GetHotSdkUpdateResponse hotSdkResponse;
    private String patchUrl = "http://download.example/sdk/patch.zip";
    /**
     * Holds one formatter per thread because SimpleDateFormat keeps mutable state and getTodayDate
     * may be called from several threads.
     */
    public static ThreadLocal dateFormatHolder = new DateFormatThreadLocal();

    private PatchManager() {
    }

    public synchronized static PatchManager getInstance() {
        if (instance == null) {
            instance = new PatchManager();
        }
        return instance;
    }

    /**
     * This accessor and the static ones after it let the task and callback classes reach the
     * manager's private fields and methods; each one forwards to a single field or method.
     */
    public static GetHotSdkUpdateResponse setHotSdkUpdateResponse(PatchManager manager, GetHotSdkUpdateResponse response) {
        manager.hotSdkResponse = response;
        return response;
    }

    public static PatchInfo getCurrentPatchInfo(PatchManager manager) {
        return manager.patchInfo;
    }

    public static PatchInfo setCurrentPatchInfo(PatchManager manager, PatchInfo info) {
        manager.patchInfo = info;
        return info;
    }

    public static PatchLoaderInfo loadPatchFor(PatchManager manager, Context context, PatchInfo info) {
        return manager.loadPatch(context, info);
    }

    public static String buildVersionKey(PatchManager manager, int sdkVersionCode, int sdkBuildNo) {
        return manager.versionKey(sdkVersionCode, sdkBuildNo);
    }

    public static void refreshPatchFromNetworkFor(PatchManager manager, Context context) {
        manager.refreshPatchFromNetwork(context);
    }

    public static void saveLongPreferenceFor(PatchManager manager, String key, long value) {
        manager.saveLongPreference(key, value);
    }

    public static void saveStringPreferenceFor(PatchManager manager, String key, String value) {
        manager.saveStringPreference(key, value);
    }

    public static boolean setPatchLoading(PatchManager manager, boolean loading) {
        manager.isLoading = loading;
        return loading;
    }

    public static GetHotSdkUpdateResponse getHotSdkUpdateResponse(PatchManager manager) {
        return manager.hotSdkResponse;
    }

    public static PatchInfo loadPatchFromFileFor(PatchManager manager, Context context) {
        return manager.loadPatchFromFile(context);
    }

    public static List getFailedVersions(PatchManager manager) {
        return manager.getFailedVersionList();
    }

    public static ITMAssistantDownloadClientListener getDownloadListener(PatchManager manager) {
        return manager.downloadListener;
    }

    public static Context getContextOf(PatchManager manager) {
        return manager.context;
    }

    /**
     * Returns null whenever no verified patch has finished loading. A main-thread call with
     * nothing held starts a background load and returns null, and a later call sees the result
     * once PatchLoadTask has stored it.
     */
    public PatchInfo getPatchInfo(Context context) {
        if (com.tencent.tmassistantbase.common.SdkConfig.isDebug) {
            TMLog.debug("PatchManager", "PatchManager >> getPatchInfo called..");
        }
        this.context = context;
        com.tencent.tmassistantbase.util.ContextHolder.getInstance().setContext(this.context);
        // Loads only when nothing is held yet, so repeated calls reuse the loaded patch instead of
        // building new class loaders.
        if (hasLocalPatch() && this.patchInfo == null) {
            TMLog.debug("PatchManager", "更新包已存在，加载本地包. path:" + getPatchPath());
            this.patchInfo = loadPatchFromFile(context);
        }
        // A patch flagged by markPatchFailed or by a rollback response is dropped here; both of
        // those paths also delete the file, so it is not loaded again unless a new one is
        // downloaded.
        if (this.patchInfo == null || this.patchInfo.hasException || this.patchInfo.isRolledBack) {
            TMLog.debug("PatchManager", (this.patchInfo == null ? "更新包信息为空，返回null." : (this.patchInfo.hasException ? "更新包信息不为空，但发生过异常，返回null." : "更新包信息不为空，但已被回滚，返回null.")));
            this.patchInfo = null;
        }
        // Whether a patch was returned has no bearing on the refresh; shouldRequestPatch alone
        // decides.
        if (shouldRequestPatch()) {
            new Thread(new PatchRefreshTask(this, context)).start();
        }
        TMLog.debug("PatchManager", "PatchManager >> getPatchInfo return " + this.patchInfo);
        // With no patch held, the log shows the fixed numbers 3010 and 33, and 3010 is also the
        // floor that PatchUpdateCallback compares offered versions against.
        Log.i("PatchManager",
                "当前使用的SDK版本号【" + (this.patchInfo != null ? this.patchInfo.sdkVersionCode : 3010) + "】, BuildNo:"
                        + (this.patchInfo != null ? this.patchInfo.sdkBuildNo : 33));
        return this.patchInfo;
    }

    /**
     * 从本地文件加载更新包信息.
     *
     * @param context 宿主的context对象
     * @return 更新包信息
     */
    private PatchInfo loadPatchFromFile(Context context) {
        TMLog.debug("PatchManager", "loadPatchFromFile..");
        // The flag is checked and set under the instance lock so two callers cannot both start
        // loading. It is cleared on each exit below, or by PatchLoadTask when the load moved to a
        // worker.
        synchronized (this) {
            if (isLoading) {
                TMLog.warn("PatchManager", "更新包已在加载中.. 暂时返回null");
                return null;
            }
            isLoading = true;
        }
        PatchInfo info = new PatchInfo();
        info.patchPath = getPatchPath();
        String localMD5 = CommonUtil.getFileMd5(info.patchPath);
        String serverMD5 = getStringPreference("key_patch_md5", "");
        TMLog.debug("PatchManager", "localMD5=" + localMD5 + "\nserverMd5=" + serverMD5);
        // The expected MD5 is read from preferences under key_patch_md5. Any case-insensitive
        // mismatch deletes the file, so hasLocalPatch is false on the next call.
        if (!serverMD5.equalsIgnoreCase(localMD5)) {
            TMLog.warn("PatchManager", "更新包MD5与服务器下发的MD5不匹配，删除本地包，返回空.");
            FileUtil.deleteFile(info.patchPath);
            isLoading = false;
            com.tencent.tmselfupdatesdk.util.StatReporter.report("loadPatchFailWrongMd5", true, localMD5, serverMD5);
            return null;
        }
        // Optimized dex output goes to an oat subdirectory of the same private directory, and
        // loadPatch creates it if it is missing.
        info.optimizedDir = context.getDir("tmsdkpatch", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "oat";
        // Only off the main thread is the dex loaded here and returned directly. On the main
        // thread the work moves to PatchLoadTask, this call returns null, and isLoading stays set
        // until that task finishes.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            info.loaderInfo = loadPatch(context, info);
            if (info.loaderInfo != null) {
                this.patchInfo = info;
                isLoading = false;
                TMLog.debug("PatchManager", "loadPatchFromFile. succeed! mPatchInfo=" + this.patchInfo);
                return this.patchInfo;
            }
            // loadPatch has already deleted the file on failure, so clearing the flag lets a later
            // download be loaded.
            isLoading = false;
        } else {
            TMLog.debug("PatchManager", "current is main thread. load patch in a new thread..");
            new Thread(new PatchLoadTask(this, info, context)).start();
        }
        return null;
    }

    /**
     * 记录当天的请求次数，并向服务器请求更新包信息.
     *
     * @param context 宿主的context对象
     */
    private void refreshPatchFromNetwork(Context context) {
        TMLog.debug("PatchManager", "refreshPatchFromNetwork. 拉取更新包信息..");
        // The counter update and the lazy request setup share the instance lock. The count rises
        // before the request is sent, so failed requests also use up the daily allowance: the
        // first call on a new day stores the date and 1, and a second call that day reads 1 and
        // stores 2.
        synchronized (this) {
            if (!getStringPreference("key_last_request_patch_day", "").equals(getTodayDate())) {
                saveStringPreference("key_last_request_patch_day", getTodayDate());
                saveIntPreference("key_today_request_patch_times", 1);
            } else {
                saveIntPreference("key_today_request_patch_times", getIntPreference("key_today_request_patch_times", 0) + 1);
            }
            if (patchRequest == null) {
                patchRequest = new PatchRequest();
                patchRequest.setCallback(updateCallback);
            }
        }
        // Sends the patch currently held, which is null when no patch is active.
        patchRequest.request(patchInfo);
    }

    /**
     * 通过DexClassLoader加载更新包，并读取其中的SDK信息.
     *
     * @param context 宿主的context对象
     * @param reqInfo 更新包信息（包含dex路径与oat目录等）
     * @return 成功则返回加载信息；失败则返回null
     */
    private PatchLoaderInfo loadPatch(Context context, PatchInfo reqInfo) {
        long start = System.currentTimeMillis();
        TMLog.debug("PatchManager", "loadPatch start.. context=" + context + ". patchInfo=" + reqInfo);
        ClassLoader localClassLoader = context.getApplicationContext().getClassLoader();
        try {
            File file = new File(reqInfo.optimizedDir);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            PatchLoaderInfo patchLoaderInfo = new PatchLoaderInfo();
            // The parent is the app loader's parent, not the app loader. Under parent-first
            // delegation the entry class and the SDK classes it uses are therefore resolved from
            // the patch dex rather than from the host's built-in copies of the same names.
            DexClassLoader dexClassLoader = new DexClassLoader(reqInfo.patchPath, reqInfo.optimizedDir, reqInfo.libraryPath, localClassLoader.getParent());
            patchLoaderInfo.classLoader = dexClassLoader;
            patchLoaderInfo.entryClass = patchLoaderInfo.classLoader.loadClass(ENTRY_CLASS_NAME);
            TMLog.debug("PatchManager", "patchLoaderInfo.entryClass=" + patchLoaderInfo.entryClass);
            // Each SDK value is read by reflectively calling getInstance and then a getter. A
            // missing method or an unexpected return type throws and lands in the catch below.
            Object object = com.tencent.tmselfupdatesdk.util.Reflector.on(patchLoaderInfo.entryClass).call("getInstance").get();
            TMLog.debug("PatchManager", "patchLoaderInfo.entryClass.getInstance=" + object);
            reqInfo.sdkName = (String) com.tencent.tmselfupdatesdk.util.Reflector.on(patchLoaderInfo.entryClass).call("getInstance")
                    .call("getSDKName").get();
            reqInfo.sdkVersionName = (String) com.tencent.tmselfupdatesdk.util.Reflector.on(patchLoaderInfo.entryClass).call("getInstance")
                    .call("getSDKVersionName").get();
            reqInfo.sdkVersionCode = (Integer) com.tencent.tmselfupdatesdk.util.Reflector.on(patchLoaderInfo.entryClass).call("getInstance")
                    .call("getSDKVersionCode").get();
            reqInfo.sdkBuildNo = (Integer) com.tencent.tmselfupdatesdk.util.Reflector.on(patchLoaderInfo.entryClass).call("getInstance")
                    .call("getSDKBuildNo").get();
            long end = System.currentTimeMillis();
            Log.e("PatchManager", "loadPatch success.. context=" + context + ". cost time:" + (end - start) + "ms. patchInfo="
                    + reqInfo);
            com.tencent.tmselfupdatesdk.util.StatReporter.report("loadPatchSuccess", true, versionKey(reqInfo.sdkVersionCode, reqInfo.sdkBuildNo));
            return patchLoaderInfo;
        } catch (Throwable t) {
            Log.e("PatchManager", "loadPatch exception.. context=" + context + ". patchInfo=" + reqInfo);
            FileUtil.deleteFile(reqInfo.patchPath);
            com.tencent.tmselfupdatesdk.util.StatReporter.report("loadPatchException", true, versionKey(reqInfo.sdkVersionCode, reqInfo.sdkBuildNo));
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Joins version and build with a dash, e.g. 3011 and 5 give "3011-5". The same form is used
     * for failed-version entries, statistics and the per-version download date key.
     */
    private String versionKey(int sdkVersionCode, int sdkBuildNo) {
        return sdkVersionCode + "-" + sdkBuildNo;
    }

    /**
     * Appends the key to a pipe-separated list in SettingStore, e.g. "3011-5" followed by "3012-2"
     * is stored as "3011-5|3012-2". A key already listed is neither stored nor reported again.
     */
    private void recordFailedVersion(int sdkVersionCode, int sdkBuildNo) {
        List failedVersions = getFailedVersionList();
        String versionKey = versionKey(sdkVersionCode, sdkBuildNo);
        if (!failedVersions.contains(versionKey)) {
            String failedVersionStr = com.tencent.tmassistantbase.common.SettingStore.getInstance().getString("key_exception_hot_sdk_versions", "");
            if (!TextUtils.isEmpty(failedVersionStr)) {
                failedVersionStr = failedVersionStr + "|" + versionKey;
                com.tencent.tmassistantbase.common.SettingStore.getInstance().setString("key_exception_hot_sdk_versions", failedVersionStr);
            } else {
                com.tencent.tmassistantbase.common.SettingStore.getInstance().setString("key_exception_hot_sdk_versions", versionKey);
            }
            com.tencent.tmselfupdatesdk.util.StatReporter.report("runPatchException", true, versionKey);
        }
    }

    private List getFailedVersionList() {
        String versionStr = com.tencent.tmassistantbase.common.SettingStore.getInstance().getString("key_exception_hot_sdk_versions", "");
        // The pipe is escaped because split takes a regex. The list from Arrays.asList is
        // fixed-size, so callers can only read it, which suits the contains checks done on it.
        return Arrays.asList(versionStr.split("\\|"));
    }

    /**
     * A download thread starts only when the date stored in SettingStore under this version's key
     * differs from today, and the task is given today's date.
     */
    public void downloadPatchIfNeeded(PatchInfo reqInfo, String url) {
        // 同一版本每天只执行一次
        String curDate = getTodayDate();
        String lastDate = com.tencent.tmassistantbase.common.SettingStore.getInstance().getString(versionKey(reqInfo.sdkVersionCode, reqInfo.sdkBuildNo), "");
        if (!curDate.equals(lastDate)) {
            new Thread(new PatchDownloadTask(this, curDate, reqInfo, url)).start();
        }
    }

    /**
     * Every preference helper uses the private TMSDKPrefer file and commit, which writes
     * synchronously, so the next read sees the new value.
     */
    private void saveIntPreference(String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void saveLongPreference(String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private int getIntPreference(String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    private long getLongPreference(String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    private String getStringPreference(String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    private void saveStringPreference(String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * The result is compared by string equality against the stored request day to detect that a
     * new day has begun.
     */
    public static String getTodayDate() {
        Date date = new Date();
        SimpleDateFormat simpleDate = (SimpleDateFormat) dateFormatHolder.get();
        return simpleDate.format(date);
    }

    /**
     * Checks only that the file exists; its content is verified later by the MD5 check in
     * loadPatchFromFile.
     */
    private boolean hasLocalPatch() {
        return new File(getPatchPath()).exists();
    }

    private boolean shouldRequestPatch() {
        if (!com.tencent.tmassistantbase.net.NetworkUtil.isNetworkActive()) {
            TMLog.warn("PatchManager", "不满足拉取更新条件，没有网络.");
            return false;
        }
        // The limits below apply only when the stored request day is today. On a new day both are
        // skipped and a request is allowed.
        if (getStringPreference("key_last_request_patch_day", "").equals(getTodayDate())) {
            int todayRequestTimes = getIntPreference("key_today_request_patch_times", 0);
            // 如果当日有成功拉取到更新包，再次拉取的最小时间间隔为600s
            long lastRequestSuccessTime = getLongPreference("key_last_request_patch_success_time", 0);
            // 10 * 60 * 1000 ms is ten minutes, so a success at 12:00 blocks requests until 12:10.
            // A stored success time of 0 always passes.
            if (System.currentTimeMillis() - lastRequestSuccessTime <= 10 * 60 * 1000) {
                if (com.tencent.tmassistantbase.common.SdkConfig.isDebug) {
                    TMLog.warn("PatchManager", "不满足拉取更新条件，距离上一次拉取成功间隔不到：10分钟. 当前时间间隔："
                            + ((System.currentTimeMillis() - lastRequestSuccessTime) / 1000 / 60) + "分钟");
                }
                return false;
            }
            // Outside debug the limit is 3: once refreshPatchFromNetwork has raised today's count
            // to 3, no request starts until the date changes.
            if (todayRequestTimes >= MAX_DAILY_REQUESTS) {
                if (com.tencent.tmassistantbase.common.SdkConfig.isDebug) {
                    TMLog.warn("PatchManager", "不满足拉取更新条件，当天已拉取次数：" + todayRequestTimes + ". 当天最大可拉取次数："
                            + MAX_DAILY_REQUESTS);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Flags the info so getPatchInfo drops it, adds its version to the failed list so
     * PatchUpdateCallback refuses to download it again, and deletes the file.
     */
    public void markPatchFailed(PatchInfo patchInfo) {
        patchInfo.hasException = true;
        recordFailedVersion(patchInfo.sdkVersionCode, patchInfo.sdkBuildNo);
        FileUtil.deleteFile(patchInfo.patchPath);
    }

    /**
     * The path is fixed at patch.dex inside the private tmsdkpatch directory, which Context.getDir
     * creates if it is missing.
     */
    public String getPatchPath() {
        return context.getDir("tmsdkpatch", Context.MODE_PRIVATE).getAbsolutePath() + File.separator
                + "patch.dex";
    }

    public String getPatchDir() {
        return context.getDir("tmsdkpatch", Context.MODE_PRIVATE).getAbsolutePath();
    }
}
