/*
 * Receives progress and entry-ready notifications from a bsdiff patch run and mirrors them into
 * the patcher's progress record. onProgress stores every value but calls savePatch only at the
 * one-third, two-thirds and final points. At the final point it also stops the bspatch timer,
 * records the patched file's size and deletes the temp file. onEntriesReady walks merge entries
 * from the last handled index up to the given one. For each entry it either queues a DeflateTask
 * or counts it as already done on the executor, while keeping a running byte offset.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.bsdiff.BsdiffListener;
import com.tencent.yybsdk.apkpatch.task.DeflateTask;
import com.tencent.yybsdk.apkpatch.task.PoolTask;
import com.tencent.yybsdk.apkpatch.util.ApkPatchLog;
import com.tencent.yybsdk.apkpatch.util.FileUtil;

import java.io.File;

/**
 * Bsdiff的回调类，对一些参数进行缓存
 *
 */
public class BsdiffCallback implements BsdiffListener {
    /**
     * Index of the last merge entry handled by onEntriesReady; -1 means none yet, which also
     * starts the deflate cost timer on the first call.
     */
    public int lastIndex;
    /**
     * Running sum of handled entry sizes, used as each new DeflateTask's first argument; e.g.
     * entries of 100 and 40 bytes get 0 and then 100.
     */
    public int totalSize;
    public final ApkPatchTask patcher;

    public BsdiffCallback(ApkPatchTask patcher) {
        this.patcher = patcher;
        lastIndex = -1;
        totalSize = 0;
    }

    @Override
    public boolean onProgress(int newProgress, int totalProgress, int current, int total) {
        ApkPatchTask.getProgressRecord(patcher).progress = newProgress;
        ApkPatchTask.getProgressRecord(patcher).current = current;
        ApkPatchTask.getProgressRecord(patcher).total = total;

        // 只监听bspatch的第1和2个进度
        if (newProgress != totalProgress / 3 && newProgress != (totalProgress / 3) * 2) {
            // Reached only for values other than the one-third and two-thirds points; e.g. with
            // totalProgress 9, values 3 and 6 go straight to savePatch, 9 takes the final branch,
            // and any other value returns true unsaved.
            if (newProgress != totalProgress) {
                // 进度不为bspatch的最后阶段，不回调
                return true;
            }
            // 达到最大进度
            ApkPatchTask.getProgressRecord(patcher).state = 2;
            ApkPatchTask.getCostTracker(patcher).stop(2, 10003);
            patcher.patchInfo.bspatchSize = (int) new File(ApkPatchTask
                    .getPathProvider(patcher).getPatchedPath()).length();
            FileUtil.deleteFile(ApkPatchTask.getPathProvider(patcher).getTempPath());
            ApkPatchLog.log("cost analysis", "bspatch done,cost = "
                    + ApkPatchTask.getCostTracker(patcher).get(2, 10003).getCost());
        }
        return ApkPatchTask.savePatch(patcher);
    }

    @Override
    public void onEntriesReady(int index) {
        int begin;
        if (lastIndex == -1) {
            // 初始状态
            ApkPatchTask.getCostTracker(patcher).start(2, 10004);
            ApkPatchLog.log("cost analysis", "deflate begin,time = "
                    + ApkPatchTask.getCostTracker(patcher).get(2, 10004).getStartTime());
        }
        for (begin = lastIndex + 1; begin <= index; begin++) {
            EntryItem entry = ApkPatchTask.getPatchState(patcher).mergeEntries.get(begin);
            int size = entry.size;
            // Entry at index begin is the (begin+1)th; when mergedCount already covers it, no task
            // is queued and the executor latch is only counted down.
            if ((begin + 1) > ApkPatchTask.getProgressRecord(patcher).mergedCount) {
                // 当前已完成文件进度大于记录中的进度，则重新添加到线程池中
                PoolTask task = new DeflateTask(totalSize, entry.targetOffset,
                        entry.offset, entry.size, entry.type);
                task.setListener(ApkPatchTask.getPatchState(patcher).listener);
                task.setCallback(ApkPatchTask.getFileListener(patcher));
                try {
                    ApkPatchTask.getPatchState(patcher).executor.execute(task);
                } catch (OutOfMemoryError e) {
                    String log = "deflate OOM," + ApkPatchLog.getStackTraceString(e);
                    ApkPatchTask.getFileListener(patcher).onError(-60, log);
                }
            } else {
                // 如果进度记录中已经包括了该文件，则直接将总数减1
                ApkPatchTask.getPatchState(patcher).executor.finishTask();
            }
            // Added whether or not the entry was queued, so later entries still get the right
            // offset.
            totalSize += size;
        }
        lastIndex = index;
    }
}
