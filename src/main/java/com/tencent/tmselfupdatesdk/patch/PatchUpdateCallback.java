package com.tencent.tmselfupdatesdk.patch;

import com.tencent.tmassistantbase.common.download.ITMAssistantDownloadClientListener;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.util.CommonUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.SelfUpdateDownloadManager;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.yybsdk.apkpatch.util.FileUtil;

import java.util.List;

/**
 * Handles the result of the patch request that PatchManager sends. A success time is saved first,
 * and that time drives the ten-minute gap in shouldRequestPatch. The response code then picks the
 * action. A patch offer is cached and must pass version, network and failed-version filters before
 * a download starts. A rollback deletes the local patch and marks the held one rolled back, and
 * the no-patch code is only logged.
 */
public class PatchUpdateCallback implements UpdateCallback {
    public final PatchManager patchManager;

    public PatchUpdateCallback(PatchManager patchManager) {

        this.patchManager = patchManager;
    }

    @Override
    public void onRequestFailed(int errorCode) {
        TMLog.warn("PatchManager", "PatchManager >> mUpdateCallback.onRequestFailed. errorCode=" + errorCode);
    }

    @Override
    public void onRequestSucceed(GetHotSdkUpdateResponse response) {
        TMLog.debug("PatchManager", "PatchManager >> mUpdateCallback.onRequestSucceed.");
        // Saved before the null check, so even a null response starts the ten-minute wait.
        PatchManager.saveLongPreferenceFor(patchManager, "key_last_request_patch_success_time", System.currentTimeMillis());
        if (response == null) {
            return;
        }
        // Codes other than 0, 1 and 2 match no case and cause no action.
        switch (response.ret) {
            case 0:
                TMLog.debug("PatchManager",
                        "PatchManager >> mUpdateCallback.onRequestSucceed. RET_HAS_PATCH. \npatchUrl="
                                + response.patchUrl + "\npatchSdkVersion=" + response.patchSdkVersion
                                + "\npatchBuilderNum=" + response.patchBuilderNum + "\npatchSize=" + response.patchSize
                                + "\nnetType=" + response.netType + "\npatchMD5=" + response.patchMD5);
                // 缓存服务器返回的更新包信息
                PatchManager.setHotSdkUpdateResponse(patchManager, response);
                // The response is cached before any filter runs, so getHotSdkUpdateResponse
                // returns it even when the download is then skipped.
                com.tencent.tmselfupdatesdk.util.StatReporter.report("getPatchSuccess", true, PatchManager.buildVersionKey(patchManager, PatchManager
                        .getHotSdkUpdateResponse(patchManager).patchSdkVersion, PatchManager.getHotSdkUpdateResponse(patchManager).patchBuilderNum));
                // 下发的版本不高于当前运行的补丁版本或内置SDK版本时，放弃下载
                if (PatchManager.getCurrentPatchInfo(patchManager) != null && PatchManager.getHotSdkUpdateResponse(patchManager).patchSdkVersion <= (PatchManager.getCurrentPatchInfo(patchManager).sdkVersionCode) ||
                        PatchManager.getHotSdkUpdateResponse(patchManager).patchSdkVersion <= 3010) {
                    // The condition groups as (patch held and offered version <= its version) or
                    // offered version <= 3010, so with no patch held only the 3010 floor applies.
                    // For example, an offer of 3011 while 3011 runs is skipped.
                    TMLog.warn("PatchManager", "返回的补丁包版本小于或等于当前版本，不下载补丁！");
                    com.tencent.tmselfupdatesdk.util.StatReporter.report("giveupPatchDownloadForLowVersion", true, PatchManager.buildVersionKey(patchManager, PatchManager
                            .getHotSdkUpdateResponse(patchManager).patchSdkVersion, PatchManager.getHotSdkUpdateResponse(patchManager).patchBuilderNum));
                    return;
                }
                // 非wifi环境下，按后台下发的网络类型决定是否下载
                if (!com.tencent.tmassistantbase.net.NetworkUtil.isWifi()
                        && (PatchManager.getHotSdkUpdateResponse(patchManager).netType & 0x7) == 0) {
                    // Only off wifi is netType checked. The download goes ahead only if any of its
                    // three low bits is set: netType 8 gives 8 & 7 = 0 and is skipped, while 2
                    // gives 2 and proceeds.
                    TMLog.debug("PatchManager", "当前无wifi，后台下发的配置为" + PatchManager.getHotSdkUpdateResponse
                            (patchManager).netType + ". 不下载补丁.");
                    com.tencent.tmselfupdatesdk.util.StatReporter.report("giveupPatchDownloadForNettype", true, PatchManager.buildVersionKey(patchManager,
                            PatchManager.getHotSdkUpdateResponse(patchManager).patchSdkVersion, PatchManager
                                    .getHotSdkUpdateResponse(patchManager).patchBuilderNum), com.tencent.tmassistantbase.net
                            .NetworkUtil.getNetworkType().name(), String.valueOf(PatchManager.getHotSdkUpdateResponse(patchManager).netType));
                    return;
                }
                // Versions that markPatchFailed recorded on this device are not downloaded again,
                // whatever the server offers.
                List failedVersions = PatchManager.getFailedVersions(patchManager);

                if (failedVersions.contains(PatchManager.buildVersionKey(patchManager, PatchManager
                        .getHotSdkUpdateResponse(patchManager).patchSdkVersion, PatchManager.getHotSdkUpdateResponse
                        (patchManager).patchBuilderNum))) {
                    TMLog.debug("PatchManager", "当前补丁在此手机上发生过异常，不下载补丁.");
                    com.tencent.tmselfupdatesdk.util.StatReporter.report("giveupPatchDownloadForException", true, PatchManager.buildVersionKey(patchManager, PatchManager
                            .getHotSdkUpdateResponse(patchManager).patchSdkVersion, PatchManager.getHotSdkUpdateResponse
                            (patchManager).patchBuilderNum));
                    return;
                }
                com.tencent.tmselfupdatesdk.util.StatReporter.report("startPatchDownload", true, PatchManager.buildVersionKey(patchManager, PatchManager
                        .getHotSdkUpdateResponse(patchManager).patchSdkVersion, PatchManager.getHotSdkUpdateResponse
                        (patchManager).patchBuilderNum));
                String fileName = CommonUtil.getFileNameFromUrl(response.patchUrl);
                TMLog.debug("PatchManager", "url=" + response.patchUrl + ". fileName=" + fileName);
                int ret = SelfUpdateDownloadManager.getInstance().startDownload(response.patchUrl, fileName, PatchManager.getDownloadListener(patchManager));
                // On a return of 4, which the log reports as the file already existing, the
                // listener is called directly with state 4 for the same URL so it handles the file
                // as it would a reported state 4.
                if (4 == ret) {
                    TMLog.debug("PatchManager", "PatchManager >> mUpdateCallback.onRequestSucceed. 更新包已存在。");
                    PatchManager.getDownloadListener(patchManager).OnDownloadSDKTaskStateChanged(SelfUpdateDownloadManager.getInstance().getDownloadClient
                            ((ITMAssistantDownloadClientListener) null), response.patchUrl, 4, 0, "");
                }
                break;
            case 2:
                TMLog.debug("PatchManager", "PatchManager >> mUpdateCallback.onRequestSucceed. RET_NO_PATCH.");
                break;
            case 1:
                TMLog.debug("PatchManager", "PatchManager >> mUpdateCallback.onRequestSucceed. RET_ROLLBACK.");
                // Deletes the patch file and flags the held patch so the next getPatchInfo returns
                // null, then calls reInit on TMSelfUpdateManager.
                FileUtil.deleteFile(patchManager.getPatchPath());
                if (PatchManager.getCurrentPatchInfo(patchManager) != null) {
                    PatchManager.getCurrentPatchInfo(patchManager).isRolledBack = true;
                }
                TMSelfUpdateManager.getInstance().reInit();
                com.tencent.tmselfupdatesdk.util.StatReporter.report("revertPatchSuccess", true, PatchManager.buildVersionKey(patchManager,
                        response.patchSdkVersion, response.patchBuilderNum));
                break;
        }
    }
}
