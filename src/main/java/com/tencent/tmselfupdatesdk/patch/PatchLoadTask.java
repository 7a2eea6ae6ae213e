/*
 * Loads a verified patch on a worker thread when PatchManager.loadPatchFromFile was called on the
 * main thread. The loader result is stored on the PatchInfo. That info becomes the manager's
 * current patch only if loading succeeded, and the loading flag is cleared either way so later
 * loads are not refused.
 */
package com.tencent.tmselfupdatesdk.patch;

import android.content.Context;

import com.tencent.tmassistantbase.util.TMLog;

public class PatchLoadTask implements Runnable {
    public final PatchInfo patchInfo;
    public final Context context;
    public final PatchManager patchManager;

    public PatchLoadTask(PatchManager patchManager, PatchInfo info, Context context) {

        this.patchManager = patchManager;
        this.patchInfo = info;
        this.context = context;
    }

    @Override
    public void run() {
        patchInfo.loaderInfo = PatchManager.loadPatchFor(patchManager, context, patchInfo);
        if (patchInfo.loaderInfo != null) {
            PatchManager.setCurrentPatchInfo(patchManager, patchInfo);
            TMLog.debug("PatchManager", "loadPatchFromFile in new thread succeed! mPatchInfo=" + PatchManager.getCurrentPatchInfo(patchManager));
        }
        PatchManager.setPatchLoading(patchManager, false);
    }
}
