/*
 * Runs one APK patch job as a Callable. It checks free space, restores any saved progress, opens
 * the gzip-compressed patch, checks its header, and then rebuilds the new APK into a merging file
 * that is renamed to the target path at the end. Algorithm 32 copies ZIP entries one at a time,
 * from the patch or from the old APK. Algorithm 64 assembles old-APK blocks on a TaskExecutor,
 * runs a bsdiff pass, then merges entries and waits for the background work to finish. Failures go
 * through failPatch, which stores an error code and sets status 8, while success sets status 7.
 * The paused and canceled flags are polled between steps, and call()'s finally block saves or
 * deletes progress, posts a PatchRunnable and releases the shared PatchContext.
 */
package com.tencent.yybsdk.apkpatch;

import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.bsdiff.BsdiffListener;
import com.tencent.yybsdk.apkpatch.bsdiff.BsdiffPatcher;
import com.tencent.yybsdk.apkpatch.task.AssembleOldTask;
import com.tencent.yybsdk.apkpatch.task.IoPool;
import com.tencent.yybsdk.apkpatch.task.ReadListener;
import com.tencent.yybsdk.apkpatch.task.TaskExecutor;
import com.tencent.yybsdk.apkpatch.input.GzipBufferedStream;
import com.tencent.yybsdk.apkpatch.io.ByteCache;
import com.tencent.yybsdk.apkpatch.report.CostRecord;
import com.tencent.yybsdk.apkpatch.report.CostTracker;
import com.tencent.yybsdk.apkpatch.report.EventDispatcher;
import com.tencent.yybsdk.apkpatch.report.PatchInfo;
import com.tencent.yybsdk.apkpatch.report.PatchInfoStore;
import com.tencent.yybsdk.apkpatch.storage.progress.ProgressStore;
import com.tencent.yybsdk.apkpatch.util.ApkPatchLog;
import com.tencent.yybsdk.apkpatch.util.FileUtil;
import com.tencent.yybsdk.apkpatch.util.space.FreeSpaceProbe;
import com.tencent.yybsdk.apkpatch.zip.EntryInfo;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * call() returns the final ProgressRecord status, so callers see 7, 8, 4 or 6 depending on how the
 * run ended.
 */
public class ApkPatchTask implements Callable<Integer> {

    public final TaskConfig config;
    private final ProgressReporter reporter;
    private final ProgressStore progressStore;
    private final PathProvider pathProvider;
    private final ProgressRecord progressRecord;
    /**
     * Scratch buffer for every copy loop. byteBuffer wraps this same array, so a loop reads into
     * buffer and then sets byteBuffer's limit to the byte count before writing.
     */
    private byte buffer[] = new byte[8196];
    private ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
    /**
     * Volatile because it is read after the executor has been awaited. runPatchV2 treats any
     * nonzero value at those points as a failure, and 0 is restored by markFinished.
     */
    private volatile int errCode;
    private String errMsg = "";
    /**
     * Stage marker, set to 0 to 4 in call() and to 6 in runLegacyPatch. It only appears in the
     * error messages built by call() and checkPatchExists.
     */
    private int procCode;
    public PatchInfo patchInfo = null;
    private CostTracker costTracker = null;
    /**
     * Created fresh by initPatchInfo and null before that, which is why the finally block and
     * releaseResources check it for null.
     */
    private PatchContext patchState;
    private ReadListener readListener = new ReadListenerImpl(this);
    private BsdiffListener bsdiffListener = new BsdiffCallback(this);
    /**
     * Set only by pause(). Together with canceled, it is read through isPausedOrCanceled between
     * steps and inside copy loops.
     */
    private volatile boolean paused;
    private volatile boolean canceled;
    /**
     * Set by markFinished. Once it is true, setPatchingTaskCount stops writing into patchInfo.
     */
    private boolean finished = false;
    private final String logTag;

    /**
     * Seeds a fresh ProgressRecord from the config paths and algorithm, and obtains the PatchInfo
     * kept under tc.reportKey, so repeated runs with the same key share one report object.
     */
    public ApkPatchTask(final TaskConfig tc, final ProgressReporter reporter, final ProgressStore store) {
        this.config = tc;
        this.reporter = reporter;
        this.progressStore = store;
        this.logTag = "ApkPatchCallable ~ " + tc.id;
        this.progressRecord = new ProgressRecord(tc.oldApkPath, tc.patchStream.getPath(), tc.newApkPath, tc.algorithm);
        this.pathProvider = new PathProvider(tc.oldApkPath, tc.newApkPath);
        // The same PatchInfo instance is also attached to the patch stream below, so values set
        // through either reference end up in one report.
        patchInfo = PatchInfoStore.getInstance().obtain(tc.reportKey);
        patchInfo.oldApkPath = tc.oldApkPath; // oldApk
        patchInfo.newApkPath = tc.newApkPath; // newApk
        if (config.patchStream != null) {
            patchInfo.patchPath = tc.patchStream.getPath(); // deltaPatch
            config.patchStream.patchInfo = patchInfo;
        }
        costTracker = new CostTracker();
    }

    /**
     * Copies timings from the cost records of group 2 into patchInfo. Each lookup can return null
     * when that stage never ran; for example, on the algorithm 32 path this class starts none of
     * the sub-records 10001 to 10006.
     */
    private void fillPatchInfo(PatchContext state) {
        CostRecord patchCost = costTracker.get(2);
        if (patchCost != null) {
            patchInfo.patchStartTime = patchCost.getStartTime();
            patchInfo.patchEndTime = patchCost.getEndTime();
        }
        CostRecord tempFileCost = costTracker.get(2, 10006);
        if (tempFileCost != null) {
            patchInfo.createTempFileCost = tempFileCost.getCost();
        }
        CostRecord inflateCost = costTracker.get(2, 10001);
        if (inflateCost != null) {
            patchInfo.inflateCost = inflateCost.getCost();
            patchInfo.inflateStartTime = inflateCost.getStartTime();
        }
        CostRecord bspatchCost = costTracker.get(2, 10003);
        if (bspatchCost != null) {
            patchInfo.bspatchCost = bspatchCost.getCost();
        }
        CostRecord deflateCost = costTracker.get(2, 10004);
        if (deflateCost != null) {
            patchInfo.deflateStartTime = deflateCost.getStartTime();
            patchInfo.deflateCost = deflateCost.getCost();
        }
        CostRecord mergeCost = costTracker.get(2, 10005);
        if (mergeCost != null) {
            patchInfo.mergeCost = mergeCost.getCost();
        }

        // If no finish time has been set yet, it falls back to the end of the overall patch
        // timing.
        if (patchInfo.finishTime <= 0) {
            patchInfo.finishTime = patchInfo.patchEndTime;
        }
        if (patchInfo.patchDataLength <= 0) {
            // Falls back to the stream span. For example, a length of 5000 with an offset of 200
            // gives 4800.
            patchInfo.patchDataLength = config.patchStream.length - config.patchStream.offset;
        }
        // successEntryCount counts completed entries, so the last index is one less. It becomes -1
        // when nothing completed.
        patchInfo.lastEntryIndex = progressRecord.successEntryCount - 1;
        patchInfo.entryCount = (state == null || state.patchHeader == null) ? 0 : state.patchHeader.entryCount;
        try {
            patchInfo.extraInfo = state == null || state.patchHeader == null || state.patchHeader.extraInfo == null ? "" : new String(state.patchHeader.extraInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        patchInfo.oldApkSize = new File(config.oldApkPath).length();
        // Only logs a mismatch between the recorded patch size and the file on disk. The recorded
        // value is replaced only when it is not positive.
        if (patchInfo.patchSize != new File(config.patchStream.getPath()).length()) {
            ApkPatchLog.error(logTag, "mPatchSize: " + patchInfo.patchSize + " " + new File(config.patchStream.getPath()).length());
        }
        if (patchInfo.patchSize <= 0) {
            patchInfo.patchSize = new File(config.patchStream.getPath()).length();
        }
        if (patchInfo.newApkSize <= 0) {
            patchInfo.newApkSize = new File(config.newApkPath).length();
        }
        patchInfo.errorCode = errCode;
        // Negative error codes collapse to 3 and other values pass through. For example, -28 gives
        // 3, and the pause code 2 stays 2.
        patchInfo.resultCode = errCode < 0 ? 3 : errCode;
        patchInfo.errorMessage = errMsg != null ? errMsg : "";
        ApkPatchLog.info(logTag, patchInfo.toString());
        PatchInfoStore.getInstance().save(patchInfo);
    }

    /**
     * Drives the whole job. The stages run in order: space check, progress restore, stream and
     * header setup, then the algorithm-specific patch. Each stage stops the chain by recording an
     * error instead of throwing. The finally block always settles the saved progress, posts the
     * report runnable and releases resources, even after an unexpected Throwable.
     */
    @Override
    public Integer call() {
        long t = System.currentTimeMillis();
        procCode = 0;
        try {
            ApkPatchLog.debug(this.logTag, "start patching");
            // Status 2 is reported before the flags are checked, so a pause or cancel that arrived
            // before the job started is still reported as started and then settled in the finally
            // block.
            setStatus(2);
            reportStatus();
            if (canceled) {
                ApkPatchLog.debug(logTag, "canceling");
            } else if (paused) {
                ApkPatchLog.debug(logTag, "pausing");
            } else {
                // Group 2 times the whole run and is ended in the finally block. The sub-records
                // of group 2 are nested inside it.
                costTracker.start(2);
                procCode = 1;
                // step 1. check space resource
                if (!hasEnoughSpace()) {
                    ApkPatchLog.warn(logTag, "isEnoughFreeSpace() == false");
                    // The finally block skips the patch-exists check when errCode is -2, so this
                    // space failure keeps its own code.
                    failPatch(-2);
                } else {
                    procCode = 2;
                    // step 2. load last patch progress info
                    if (!loadLastProgress()) {
                        clearOldProgress();
                    }
                    // step 3. init patch infomation
                    procCode = 3;
                    if (!initPatchInfo()) {
                        ApkPatchLog.error(logTag, "apkPatchInfoInit() = false, " + errMsg);
                    } else if (!checkPatchHeader()) {
                        ApkPatchLog.error(logTag, "apkPatchInfoCheck() = false, " + errMsg);
                    } else { // step 4. running patch
                        procCode = 4;
                        // Dispatches on the header's exact value. checkPatchHeader accepts any
                        // value with bit 32 or bit 64 set, but only 32 and 64 start a patch here.
                        int algorithm = patchState.patchHeader.algorithm;
                        if (algorithm == 32) {
                            runLegacyPatch();
                        } else if (algorithm == 64) {
                            runPatchV2();
                        }
                    }
                }
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
            // Messages that mention running out of space map to -59, and every other Throwable
            // maps to -1.
            if (e1.getMessage() != null && e1.getMessage().contains("No space")) {
                failPatch(-59);
            } else {
                failPatch(-1);
            }
            // errMsg is replaced after failPatch has logged, so the log line from failPatch shows
            // the previous message while the report carries this full trace.
            errMsg = "proCode = " + procCode + " pause = " + paused + " cancel = "
                    + canceled + " status: " + progressRecord.status + " "
                    + e1.getClass().getName() + " " + ApkPatchLog.getStackTraceString(e1);
        } finally {
            try {
                // Status 7 is checked first, so a finished patch keeps its result even if a pause
                // flag was raised late. Only the stored progress is removed, because the output
                // has already been renamed.
                if (progressRecord.status == 7) {
                    progressStore.delete(config);
                } else if (canceled) {
                    progressStore.delete(config);
                    FileUtil.delete(pathProvider.getMergingApkPath());
                    deleteTempFiles();
                    errCode = 1;
                    setStatus(6);
                } else if (paused) {
                    ApkPatchLog.debug(logTag, "finally,join");
                    // The executor is joined before the progress snapshot is written, so the saved
                    // record is taken only after its tasks have stopped. The job then ends with
                    // errCode 2 and status 4.
                    if (patchState != null && patchState.executor != null) {
                        patchState.executor.join();
                    }
                    savePatchProgress();
                    errCode = 2;
                    setStatus(4);
                } else {
                    // Failure path. A prior out-of-space message is turned into -59. Otherwise,
                    // unless the space check already failed, a missing merging output or a missing
                    // patch file overrides the code with -39. Temp files and stored progress are
                    // then removed, so the next run starts over.
                    if (!TextUtils.isEmpty(errMsg) && errMsg.contains("No space")) {
                        failPatch(-59);
                    } else {
                        if (errCode != -2 && !checkPatchExists()) {
                            failPatch(-39);
                        }
                    }
                    deleteTempFiles();
                    clearOldProgress();
                }
            } catch (Throwable e) {
                ApkPatchLog.error(logTag, e.getClass().getName() + " " + ApkPatchLog.getStackTraceString(e));
                e.printStackTrace();
            }
            try {
                // Each of these tail steps has its own try, so a failure while reporting cannot
                // prevent releaseResources from running.
                costTracker.end(2);
                PatchRunnable tp = new PatchRunnable(this, patchState);
                EventDispatcher.getInstance().post(tp);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                releaseResources();
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        ApkPatchLog.info(logTag, "[patch finished] cost: " + (System.currentTimeMillis() - t) + " status = "
                + progressRecord.status + " errCode = " + errCode + " errMsg = " + errMsg);
        return progressRecord.status;
    }

    /**
     * Closes each resource in its own try, so one failing close does not leave the rest open, and
     * nulls the fields afterwards. The shared buffers are dropped only when a PatchContext exists,
     * and no copy loop can run after this.
     */
    private void releaseResources() {
        if (patchState != null) {
            if (patchState.apkOutput != null) {
                try {
                    patchState.apkOutput.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                patchState.apkOutput = null;
            }
            if (patchState.patchStream != null) {
                try {
                    patchState.patchStream.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                patchState.patchStream = null;
            }
            if (patchState.entryInfo != null) {
                try {
                    patchState.entryInfo.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                patchState.entryInfo = null;
            }
            if (patchState.cache != null) {
                try {
                    patchState.cache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                patchState.cache = null;
            }
            if (patchState.executor != null && !patchState.executor.isShutdown()) {
                patchState.executor.shutdown();
            }
            if (patchState.listener != null) {
                patchState.listener.release();
            }
            buffer = null;
            byteBuffer = null;
        }
    }

    /**
     * Decides whether a previous run can be resumed by checking that the files its saved record
     * depends on still exist. It copies only the fields that stay valid for those files. A null
     * record or any other algorithm value counts as not resumable. On failure the temp files are
     * deleted; on success patchInfo is marked as resumed.
     */
    private boolean loadLastProgress() {
        boolean loadSuccess = false;
        ProgressRecord lastProgress = progressStore.load(config);
        if (lastProgress != null) {
            if (lastProgress.algorithm == 32) {
                // Algorithm 32 resumes only with at least one completed entry, a non-empty old
                // APK, and a merging file at least as long as the saved position. For example, a
                // saved position of 4096 with a 3000-byte merging file is rejected.
                if (lastProgress.successEntryCount > 0) {
                    File lastNewApk = new File(pathProvider.getMergingApkPath());
                    File oldApk = new File(config.oldApkPath);
                    if (!oldApk.exists() || oldApk.length() <= 0 || !lastNewApk.exists()
                            || lastNewApk.length() < lastProgress.successFilePosition) {
                        ApkPatchLog.warn(logTag, "last newApkFile.exists:" + lastNewApk.exists() + " length:" + lastNewApk.length() + " oldApkFile.exists:" + oldApk.exists() + " length:" + oldApk.length());
                        loadSuccess = false;
                    } else {
                        progressRecord.successEntryCount = lastProgress.successEntryCount;
                        progressRecord.successFilePosition = lastProgress.successFilePosition;
                        progressRecord.status = lastProgress.status;
                        patchInfo.resumeEntryIndex = progressRecord.successEntryCount - 1;
                        ApkPatchLog.debug(logTag, "loadLastPatchProgress success");
                        loadSuccess = true;
                    }
                }
            } else if (lastProgress.algorithm == 64) {
                int currentPhase = lastProgress.phase;
                // Phase 0 restores only the assembled-block count and leaves phase at its default,
                // so assembleOldData resubmits just the blocks that were not yet assembled.
                if (currentPhase == 0) {
                    File baseApk = new File(pathProvider.getOldEntryFilePath());
                    if (!baseApk.exists()) {
                        ApkPatchLog.debug(logTag, "load progress info failed,oldEntryFile is not existed");
                    } else {
                        progressRecord.assembledBlockCount = lastProgress.assembledBlockCount;
                        loadSuccess = true;
                    }
                } else if (currentPhase == 1) {
                    File baseApk = new File(pathProvider.getOldEntryFilePath());
                    if (!baseApk.exists()) {
                        ApkPatchLog.debug(logTag, "load progress info failed,oldEntryFile is not existed");
                        loadSuccess = false;
                    } else {
                        progressRecord.phase = lastProgress.phase;
                        File assembleOldFile = new File(pathProvider.getNewEntryFilePath());
                        if (assembleOldFile.exists()) {
                            progressRecord.bspatchOldPosition = lastProgress.bspatchOldPosition;
                            progressRecord.bspatchNewPosition = lastProgress.bspatchNewPosition;
                            progressRecord.bspatchBlockIndex = lastProgress.bspatchBlockIndex;
                            progressRecord.deflateProgress = lastProgress.deflateProgress;
                        }
                        loadSuccess = true;
                    }
                } else if (currentPhase == 2) {
                    File assembleOldFile = new File(pathProvider.getNewEntryFilePath());
                    if (!assembleOldFile.exists()) {
                        ApkPatchLog.debug(logTag, "load progress info failed,newEntryFile is not existed");
                    } else {
                        progressRecord.phase = lastProgress.phase;
                        File mergingFile = new File(pathProvider.getMergingApkPath());
                        if (mergingFile.exists()) {
                            progressRecord.deflateProgress = lastProgress.deflateProgress;
                        }
                        loadSuccess = true;
                    }
                } else if (currentPhase == 3) {
                    File mergingFile = new File(pathProvider.getMergingApkPath());
                    if (!mergingFile.exists()) {
                        ApkPatchLog.debug(logTag, "load progress info failed,newApkMergingFile is not existed");
                    } else {
                        progressRecord.phase = lastProgress.phase;
                        loadSuccess = true;
                    }
                } else {
                    // other phases carry no extra state to restore
                    loadSuccess = true;
                }
                if (loadSuccess) {
                    ApkPatchLog.debug(logTag, "loadLastPatchProgress success,taskInfo:" + progressRecord);
                }
            }
        } else {
            ApkPatchLog.debug(logTag, "no last patch progress info");
        }
        // Deleting here keeps partial temp files from a rejected record from being mixed into a
        // fresh run.
        if (!loadSuccess) {
            deleteTempFiles();
        } else {
            patchInfo.resumed = 1;
        }
        return loadSuccess;
    }

    /**
     * Posts a ProgressSaveTask to the shared EventDispatcher. runLegacyPatch also calls
     * savePatchProgress directly right after this.
     */
    private void scheduleProgressSave() {
        ProgressSaveTask spt = new ProgressSaveTask(this);
        EventDispatcher.getInstance().post(spt);
    }

    private void clearOldProgress() {
        progressStore.delete(config);
    }

    /**
     * Synchronized with recordProgress, so a save never sees an entry count and a file position
     * from different moments. A save happens only while the APK output is open. The output buffer
     * is flushed after the record is stored. Any Throwable becomes -57 and returns false.
     */
    private synchronized boolean savePatchProgress() {
        try {
            if (progressStore != null && progressRecord != null) {
                if (patchState != null && patchState.apkOutput != null) {
                    if (progressStore.save(progressRecord)) {
                        if (patchState != null) {
                            if (patchState.apkOutput != null) {
                                patchState.apkOutput.flushBuffer();
                            }
                        }
                        if (progressRecord.algorithm == 32) {
                            ApkPatchLog.debug(logTag, "savePatchProgress success, algorithm=" + (int) progressRecord.algorithm + " successEntryCount:" + progressRecord.successEntryCount + " successFilePosition:" + progressRecord.successFilePosition);
                        }
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            errMsg = "savePatchProgress failed" + e.getClass().getName() + ": " + ApkPatchLog.getStackTraceString(e);
            failPatch(-57);
        }
        return false;
    }

    /**
     * Requirements come from config.algorithm and the old APK size, minus temp data already on
     * disk. For algorithm 32, a 100 MB old APK with a 20 MB merging file needs more than 130 MB
     * free. For algorithm 64, the same APK with 50 MB of temp files needs more than 250 MB. Free
     * space is measured at newApkPath, and any other algorithm passes.
     */
    private boolean hasEnoughSpace() {
        boolean isEnoughSpace = false;
        long originalSize = new File(config.oldApkPath).length();
        if (config.algorithm == 32) {
            File cacheFile = new File(pathProvider.getMergingApkPath());
            float spaceLeaveSize = originalSize * 1.5f - cacheFile.length();
            if (FreeSpaceProbe.getFreeSpace(config.newApkPath) > spaceLeaveSize) {
                isEnoughSpace = true;
            }
        } else if (config.algorithm == 64) {
            File mergingFile = new File(pathProvider.getMergingApkPath());
            File assembeOldFile = new File(pathProvider.getOldEntryFilePath());
            File assembleNewEntryFile = new File(pathProvider.getNewEntryFilePath());
            float spaceLeaveSize = originalSize * 3f - mergingFile.length() - assembeOldFile.length() - assembleNewEntryFile.length();
            isEnoughSpace = (FreeSpaceProbe.getFreeSpace(config.newApkPath) > spaceLeaveSize);
        } else {
            isEnoughSpace = true;
        }
        return isEnoughSpace;
    }

    /**
     * Opens the patch as a gzip stream with an 8192-byte buffer, reads the header and the patch
     * flag, then prepares the algorithm-specific inputs and finally the merging output. Each
     * failure records its own code and returns false, leaving earlier resources in patchState for
     * releaseResources to close.
     */
    private boolean initPatchInfo() {
        patchState = new PatchContext();
        if (config.algorithm == 32 || config.algorithm == 64) {
            try {
                GzipBufferedStream gzipIs = new GzipBufferedStream(new GZIPInputStream(config.patchStream, 8192));
                patchState.input = gzipIs;
                patchState.patchStream = new PatchInputStream(patchState.input);
            } catch (IOException e1) {
                e1.printStackTrace();
                errMsg = "makeGzipIs falied:" + e1.getClass().getName() + " "
                        + ApkPatchLog.getStackTraceString(e1);
                failPatch(-37);
                return false;
            }
        }

        try {
            // The header's algorithm drives everything after this point; config.algorithm only
            // chose whether to open the gzip stream and how to check space.
            patchState.patchHeader = patchState.patchStream.readHeader();
            patchInfo.algorithm = patchState.patchHeader.algorithm;
            patchInfo.blockCount = patchState.patchHeader.blockCount;
            patchInfo.oldEntryFileSize = patchState.patchHeader.oldEntryFileSize;
        } catch (IOException e1) {
            e1.printStackTrace();
            errMsg = "getPatchFileHeader() falied:"
                    + e1.getClass().getName() + " "
                    + ApkPatchLog.getStackTraceString(e1);
            failPatch(-5);
            return false;
        }

        if (patchState.patchHeader.algorithm == 32
                || patchState.patchHeader.algorithm == 64) {
            try {
                patchState.footer = patchState.patchStream.readPatchFlag();
            } catch (IOException e1) {
                e1.printStackTrace();
                errMsg = "getPatchFlag() falied:"
                        + e1.getClass().getName() + " "
                        + ApkPatchLog.getStackTraceString(e1);
                failPatch(-33);
                return false;
            }
        }

        if (patchState.patchHeader.algorithm == 32) {
            try {
                patchState.entryInfo = new EntryInfo(config.oldApkPath);
            } catch (Throwable e1) {
                e1.printStackTrace();
                errMsg = "failed to decode oldApk: "
                        + e1.getClass().getName() + " "
                        + ApkPatchLog.getStackTraceString(e1);
                // An open failure whose message mentions base.apk maps to -40. Every other failure
                // to parse the old APK maps to -4.
                if (e1.getMessage() != null && e1.getMessage().contains("base.apk")
                        && e1.getMessage().contains("open failed")) {
                    failPatch(-40);
                } else {
                    failPatch(-4);
                }
                return false;
            }
        }

        if (patchState.patchHeader.algorithm == 64) {
            // Sub-record 10006 times the temp-file allocation. The merging file is sized to the
            // header's newApkSize.
            costTracker.start(2, 10006);
            try {
                FileUtil.createFile(pathProvider.getMergingApkPath(), patchState.patchHeader.newApkSize);
                // From phase 1 on, the old-entry file already holds assembled data from an earlier
                // run, so it is not created again.
                if (progressRecord.phase < 1) {
                    FileUtil.createFile(pathProvider.getOldEntryFilePath(), patchState.patchHeader.oldEntryFileSize);
                }
            } catch (IOException e1) {
                failPatch(-55);
                errMsg = "failed to create temp file: "
                        + e1.getClass().getName() + " "
                        + ApkPatchLog.getStackTraceString(e1);
                return false;
            }
            costTracker.end(2, 10006);
            try {
                patchState.listener = new IoPool(pathProvider);
            } catch (Throwable e1) {
                e1.printStackTrace();
                // A FileNotFoundException mentioning base.apk maps to -40, and any other failure
                // to build the IoPool maps to -56.
                if ((e1 instanceof FileNotFoundException)
                        && e1.getMessage().contains("base.apk")) {
                    failPatch(-40);
                } else {
                    errMsg = "failed to new IOPool: "
                            + e1.getClass().getName() + " "
                            + ApkPatchLog.getStackTraceString(e1);
                    failPatch(-56);
                }
                return false;
            }
        }
        try {
            // If this fails, it records -3 and returns false.
            patchState.apkOutput = new ApkOutputStream(pathProvider.getMergingApkPath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errMsg = "new ApkOutputStream(mergingApkPath) falied, mergingApkPath = "
                    + pathProvider.getMergingApkPath();
            failPatch(-3);
            return false;
        }
        // checkPatchExists treats a missing merging file as an error only when this flag shows the
        // output was opened.
        patchState.outputOpened = true;
        return true;
    }

    /**
     * Validates the header in a fixed order: the signature must equal 61680, versionCode must be
     * at most 3, and the algorithm must have bit 32 or bit 64 set (mask 0x60). For example, 32, 64
     * and 96 pass, while 16 fails with -8. Every rejection reaches the single failPatch at the
     * end.
     */
    private boolean checkPatchHeader() {
        int err;
        PatchFileHeader ph = patchState.patchHeader;
        int algorithm = ph.algorithm;
        if (ph.signature != 61680) {
            errMsg = "patch file signature wrong, pfh.signature = "
                    + patchState.patchHeader.signature + " HEADSIGNATURE: 61680";
            err = -6;
        } else if (ph.versionCode > 3) {
            errMsg = "patch file version not support, pfh.versionCode = " + patchState.patchHeader.versionCode;
            err = -7;
        } else {
            if ((algorithm & 0x60) != 0) {
                ApkPatchLog.debug(logTag, "patchAlorithms: " + patchState.patchHeader.algorithm);
                return true;
            } else {
                errMsg = "patchAlorithms not support: " + patchState.patchHeader.algorithm;
                err = -8;
            }
        }
        failPatch(err);
        return false;
    }

    /**
     * Returns false, with a diagnostic errMsg, when the output was opened but the merging file is
     * missing and empty, or when the patch file neither exists nor has length. The new message
     * keeps the previous errMsg at its end.
     */
    private boolean checkPatchExists() {
        File mergingFile = new File(pathProvider.getMergingApkPath());
        if (patchState != null && patchState.outputOpened && !mergingFile.exists() && mergingFile.length() <= 0) {
            errMsg = "newApkFile.exists(): " + mergingFile.exists() + " length: "
                    + mergingFile.length() + " " + pathProvider.getMergingApkPath();
        } else {
                File delta = new File(config.patchStream.getPath());
                if (delta.exists() || delta.length() > 0) {
                    return true;
                } else {
                    errMsg = "patch not exists:" + config.patchStream.length + ","
                            + procCode + "," + canceled + "," + paused + "," + errMsg;
                }
        }
        return false;
    }

    /**
     * Legacy loop. It reads the next patch entry, skips entries already completed in a previous
     * run, and writes each remaining entry by its dataType. A null entry means the end of the
     * entries: the rest of the stream is copied, the output is renamed and the job is marked
     * finished. Every exit is a break, leaving the status for call() to settle.
     */
    private void runLegacyPatch() {
        procCode = 6;
        while (true) {
            if (isPausedOrCanceled()) {
                break;
            }
            long l = System.currentTimeMillis();
            try {
                patchState.entry = patchState.patchStream.nextEntry();
            } catch (Exception e) {
                e.printStackTrace();
                failPatch(-15);
                break;
            }

            if (patchState.entry == null) {
                if (copyRemainingCentralDirNew()) {
                    if (finishMerge()) {
                        ApkPatchLog.info(logTag, "patch succeed");
                        markFinished();
                    }
                }
                break;
            }

            String fileName = "";
            try {
                fileName = new String(patchState.entry.header.fileName, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            //check skip which has wrote done
            if (progressRecord != null
                    && progressRecord.successEntryCount > 0
                    && patchState.patchStream.getEntryIndex() <= progressRecord.successEntryCount) {
                if (!skipLastPatchEntry()) {
                    break;
                }
                continue;
            }

            // dataType 0 writes only the header and descriptor, 1 copies data from the patch
            // stream, and 2 copies data from the old APK. Any other value fails with -31.
            if (patchState.entry.dataType == 0) {
                if (!mergeDirEntryFromPatch(fileName)) {
                    failPatch(-27);
                    break;
                }
            } else if (patchState.entry.dataType == 1) {
                if (!mergeEntryFromPatchStream(fileName)) {
                    break;
                }
            } else if (patchState.entry.dataType == 2) {
                if (!mergeEntryFromOldApkV2(fileName)) {
                    break;
                }
            } else {
                errMsg = "Unsupport fileDataType: " + patchState.entry.dataType + " DataSize: "
                        + patchState.entry.dataSize + " HeaderSize: " + patchState.entry.headerSize()
                        + " curPosition:" + patchState.patchStream.getPosition() + " " + fileName;
                failPatch(-31);
                break;
            }
            // The merge methods can return true after their copy loop stopped on a pause. Progress
            // is therefore recorded only when no stop is pending, so a partial entry is never
            // counted as done.
            if (!isPausedOrCanceled()) {
                recordProgress();

                int p = patchState.patchStream.getEntryIndex();
                if (p != patchState.patchHeader.entryCount
                        && patchState.patchStream.getEntryIndex() % Math.max(1, patchState.patchHeader.entryCount / 4) == 0) {
                    scheduleProgressSave();
                    savePatchProgress();
                    ApkPatchLog.debug(logTag, "Log when patch 1/4,cost:"
                            + (System.currentTimeMillis() - l) + "ms");
                }
            }
        }
    }

    /**
     * Writes the local header, then streams entry data from the patch in chunks of up to 8196
     * bytes until readData returns 0 or less, or a stop is requested. innerErrorCode marks the
     * stage that failed (-1 header, -2 read, -3 write, -4 after a write) for the message, and
     * every failure records -28.
     */
    private boolean mergeEntryFromPatchStream(String fileName) {
        int innerErrorCode = -1;

        try {
            patchState.apkOutput.writeHeader(patchState.entry.header);
            innerErrorCode = -2;
            while (!isPausedOrCanceled()) {
                int realLen = patchState.patchStream.readData(buffer, 0, 8196);
                if (realLen <= 0) {
                    break;
                }
                byteBuffer.clear();
                byteBuffer.limit(realLen);
                innerErrorCode = -3;
                patchState.apkOutput.writeBuffer(byteBuffer);
                innerErrorCode = -4;
            }
            // General-purpose flag bit 3 (value 8) marks a ZIP entry whose sizes follow the data
            // in a data descriptor, so the descriptor is written after the body.
            if ((patchState.entry.header.flags & 8) == 8) {
                patchState.apkOutput.writeDescriptor(patchState.entry.descriptor);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // An EOFException gets a shorter message that includes the stream's total size instead
            // of a stack trace.
            if (e instanceof EOFException) {
                errMsg = "mergeEntryFromPatch EOF,fileName = " + fileName + ",totalPatchSize=" + config.patchStream.totalSize;
            } else {
                errMsg = "mergeEntryFromPatch failed, innerErrorCode = " + innerErrorCode
                        + " fileName = " + fileName + " ," + ApkPatchLog.getStackTraceString(e);
            }
            failPatch(-28);
            return false;
        }
    }

    /**
     * Copies an entry's stored bytes from the old APK. It looks up the length and offset by file
     * name, seeks there, and reads up to 8196 bytes per pass. For example, 20000 bytes are read as
     * 8196, 8196 and 3608. A length of 0 writes only the header and descriptor.
     */
    private boolean mergeEntryFromOldApkV2(String fileName) {
        int innerErrorCode = -1;
        try {
            patchState.apkOutput.writeHeader(patchState.entry.header);
            innerErrorCode = -2;
            int lengthLeftToRead = patchState.entryInfo.getEntryLength(fileName);
            if (lengthLeftToRead > 0) {
                innerErrorCode = -3;
                int fileStartPos = patchState.entryInfo.getEntryOffset(fileName);
                innerErrorCode = -4;
                patchState.entryInfo.entryFile.seek(fileStartPos);
                innerErrorCode = -4;
                while (lengthLeftToRead > 0) {
                    int len = 8196;
                    if (lengthLeftToRead <= len) {
                        len = lengthLeftToRead;
                    }
                    innerErrorCode = -5;
                    int readLen = patchState.entryInfo.entryFile.read(buffer, 0, len);
                    if (readLen > 0) {
                        byteBuffer.clear();
                        byteBuffer.limit(readLen);
                        innerErrorCode = -6;
                        patchState.apkOutput.writeBuffer(byteBuffer);
                        lengthLeftToRead -= readLen;
                        innerErrorCode = -6;
                    } else {
                        innerErrorCode = -5;
                    }
                }
            }
            if ((patchState.entry.header.flags & 8) == 8) {
                patchState.apkOutput.writeDescriptor(patchState.entry.descriptor);
            }
            return true;
        } catch (Exception e1) {
            e1.printStackTrace();
            int errorCode = -34;
            // A FileNotFoundException mentioning base.apk maps to -40 and everything else to -34.
            // errMsg is set after failPatch, so the failPatch log shows the previous message.
            if (e1 instanceof FileNotFoundException && e1.getMessage().contains("base.apk")) {
                errorCode = -40;
            }
            failPatch(errorCode);
            errMsg = "mergeEntryFromOldApkV2 failed, innerErrorCode = " + innerErrorCode
                    + " fileName = " + fileName + " ," + ApkPatchLog.getStackTraceString(e1);
            return false;
        }
    }

    /**
     * Consumes a completed entry without writing it. Data types 1, 3 and 4 carry body bytes in the
     * patch stream that must be skipped to stay aligned; the other types have none here. failCode
     * becomes -26 once the seek stage is reached, otherwise it stays -24.
     */
    private boolean skipLastPatchEntry() {
        int failCode = -24;
        try {
            if (patchState.entry.dataType == 1
                    || patchState.entry.dataType == 3 || patchState.entry.dataType == 4) {
                patchState.patchStream.skipEntryData();
            }
            if (patchState.patchStream.getEntryIndex() == progressRecord.successEntryCount) {
                //additional append wrote data
                failCode = -26;
                if (progressRecord.successFilePosition > 0) {
                    // On the last completed entry, the output moves to the saved byte position, so
                    // writing resumes right after the data already in the merging file. The
                    // position is cast to int here.
                    patchState.apkOutput.seekTo((int) progressRecord.successFilePosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = "skipLastPatchEntryV2 failed: " + e.getClass().getName() + " " + ApkPatchLog.getStackTraceString(e);
            failPatch(failCode);
            return false;
        }
        return true;
    }

    /**
     * Algorithm 64 pipeline. It reads the bsdiff records, then submits old-block assembly to the
     * executor while it reads the compress records, and awaits that work before calling
     * onInflateDone. Next come the bsdiff pass, the entry merge into the output and the central
     * directory copy, then a second await before onDeflateDone. The run ends with the rename and
     * temp-file cleanup. Stored phase values let each stage be skipped on resume.
     */
    private void runPatchV2() {
        ApkPatchLog.debug(logTag, "begin to patchMergeBsdiffV2()");
        try {
            // The records must be read before assembleOldData, which indexes them by block number.
            patchState.diffEntries = patchState.patchStream.readBsdiffRecords();
        } catch (IOException e) {
            e.printStackTrace();
            errCode = -41;
            errMsg = "get bsdiffRecord error" + e.getClass().getName()
                    + " " + ApkPatchLog.getStackTraceString(e);
            failPatch(errCode);
            return;
        }

        int deltaFileLen = 0;
        // The executor is sized to blockCount; assembleOldData submits or skips exactly that many
        // tasks.
        patchState.executor = new TaskExecutor(patchState.patchHeader.blockCount);
        costTracker.start(2, 10001);
        ApkPatchLog.debug("cost analysis", "inflate begin,time = "
                + costTracker.get(2, 10001).getStartTime());
        if (!assembleOldData()) {
            return;
        }
        try {
            patchState.mergeEntries = patchState.patchStream.readCompressRecords();
        } catch (IOException e3) {
            e3.printStackTrace();
            errCode = -53;
            errMsg = "get compressRecord error" + e3.getClass().getName()
                    + " " + ApkPatchLog.getStackTraceString(e3);
            failPatch(errCode);
            return;
        }
        try {
            if (patchState.executor != null) {
                // When waitMode is "0", the wait is limited to 300 seconds and a timeout records
                // -58; any other mode waits without a limit.
                if (patchInfo.waitMode.equals("0")) {
                    if (!patchState.executor.await(300L, TimeUnit.SECONDS)) {
                        failPatch(-58);
                        return;
                    }
                } else {
                    patchState.executor.await();
                }
                if (isPausedOrCanceled()) {
                    return;
                }
                // An error recorded during the wait keeps its own code; reportFailure only sets
                // status 8.
                if (errCode != 0) {
                    reportFailure();
                    return;
                }
                patchState.diffEntries.clear();
                patchState.listener.onInflateDone();
            }
        } catch (InterruptedException ex1) {
            ex1.printStackTrace();
            errMsg = "wait for inflateTaskExecutor error" + ex1.getClass().getName() + " " + ApkPatchLog.getStackTraceString(ex1);
            errCode = -54;
            failPatch(errCode);
            return;
        }
        costTracker.end(2, 10001);
        ApkPatchLog.debug("cost analysis", "inflate done,cost = "
                + costTracker.get(2, 10001).getCost());
        try {
            // The next int in the stream is the length of the bsdiff data that follows. A negative
            // value is rejected with -1.
            deltaFileLen = patchState.patchStream.readInt();
            if (deltaFileLen < 0) {
                errMsg = "diffFileLen < 0";
                errCode = -1;
                failPatch(errCode);
                return;
            }
            patchInfo.diffFileLength = deltaFileLen;
        } catch (IOException e2) {
            e2.printStackTrace();
            errMsg = "read diffFileLen error";
            errCode = -1;
            failPatch(errCode);
            return;
        }
        costTracker.start(2, 10003);
        int currentPhase = progressRecord.phase;
        // Before phase 2, the bsdiff pass runs from the old-entry file into the new-entry file. It
        // reads the diff bytes directly from the decompressed input, so the entry reader continues
        // right after them. The running offsets from computeOffsets and the progress record go to
        // the patcher.
        if (currentPhase < 2) {
            patchState.executor.setTaskCount(patchState.patchHeader.blockCount);
            boolean stopped = false;
            try {
                patchState.diffPatcher = new BsdiffPatcher();
                patchState.diffPatcher.patch(pathProvider.getOldEntryFilePath(), pathProvider.getNewEntryFilePath(),
                        patchState.input, computeOffsets(patchState.mergeEntries), this.bsdiffListener, progressRecord);
                // The flag is read as soon as patch() returns, so a stop requested during bsdiff
                // ends the run without an error.
                stopped = isPausedOrCanceled();
            } catch (Exception ex2) {
                if (!isPausedOrCanceled()) {
                    ex2.printStackTrace();
                    errMsg = "BspatchError:" + ex2.getClass().getName() + " " + ApkPatchLog.getStackTraceString(ex2);
                    failPatch(-47);
                } else {
                    ApkPatchLog.debug(logTag, "bspatch exit because of pause");
                }
                return;
            }
            if (stopped) {
                return;
            }
        } else if (currentPhase == 2) {
            try {
                patchState.executor.setTaskCount(patchState.patchHeader.blockCount);
                patchState.input.skip(deltaFileLen);
                bsdiffListener.onBlockPatched(patchState.patchHeader.blockCount - 1);
                ApkPatchLog.debug(logTag, "bspatch has been done,skip it");
            } catch (IOException e) {
                errMsg = "skip bspatch error";
                errCode = -1;
                failPatch(errCode);
                e.printStackTrace();
                return;
            }
        } else if (currentPhase == 3) {
            try {
                ApkPatchLog.debug(logTag, "bspatch has been done,skip it");
                patchState.input.skip(deltaFileLen);
                ApkPatchLog.debug(logTag, "deflate has been done,skip it");
            } catch (IOException e) {
                errMsg = "skip deflate error";
                errCode = -1;
                failPatch(errCode);
                e.printStackTrace();
                return;
            }
        }
        // Any failure recorded up to this point stops the run before the old APK is opened for
        // copying.
        if (errCode != 0) {
            return;
        }
        try {
            patchState.cache = new ByteCache(config.oldApkPath);
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = "new oldApk RafStream failed " + e.getClass().getName()
                    + " " + ApkPatchLog.getStackTraceString(e);
            // The local errCode shadows the field; failPatch stores it. An open failure mentioning
            // base.apk gives -40, otherwise -45.
            int errCode = -45;
            if (e.getMessage() != null
                    && e.getMessage().contains("base.apk")
                    && e.getMessage().contains("open failed")) {
                errCode = -40;
            }
            failPatch(errCode);
            return;
        }
        costTracker.start(2, 10005);
        // Reads exactly entryCount entries. The compression value selects the writer: 0 writes the
        // header only, 1 copies data from the patch, 2 copies from the old APK through the
        // ByteCache, and 3 moves the output past the data without writing it. Any other value
        // fails with -31.
        for (int i = 0; i < patchState.patchHeader.entryCount; i++) {
            if (isPausedOrCanceled()) {
                return;
            }
            try {
                patchState.patchEntry = patchState.patchStream.nextEntry64();
            } catch (Exception e) {
                errMsg = "getNextEntry64() failed " + e.getClass().getName() + " "
                        + ApkPatchLog.getStackTraceString(e);
                failPatch(-15);
                e.printStackTrace();
                return;
            }
            String entryFileName = "";
            try {
                entryFileName = new String(patchState.patchEntry.header.fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                errMsg = "UnsupportedEncodingException when get entryFileName";
                errCode = -1;
                failPatch(errCode);
                return;
            }
            byte fileDataType = patchState.patchEntry.compression;
            switch (fileDataType) {
                case 0: {
                    if (!mergeDirEntry(entryFileName)) {
                        return;
                    }
                    break;
                }
                case 1: {
                    if (!mergeEntryData(entryFileName)) {
                        return;
                    }
                    break;
                }
                case 2: {
                    if (!mergeEntryFromOldApkV64(entryFileName)) {
                        return;
                    }
                    break;
                }
                case 3: {
                    if (!mergeEntryBySkip(entryFileName)) {
                        return;
                    }
                    break;
                }
                default: {
                    errMsg = "Unsupport fileDataType: " + patchState.patchEntry.compression + ",entryFileName=" + entryFileName;
                    failPatch(-31);
                    return;
                }
            }
        }
        if (!copyRemainingCentralDir()) {
            return;
        }
        costTracker.end(2, 10005);
        ApkPatchLog.debug(logTag, "finish to write new apk except deflated file , cost:"
                + costTracker.get(2, 10005).getCost());
        try {
            if (patchState.executor != null) {
                // The second wait, after the entries are written, allows up to 500 seconds in
                // waitMode "0".
                if (patchInfo.waitMode.equals("0")) {
                    if (!patchState.executor.await(500L, TimeUnit.SECONDS)) {
                        failPatch(-58);
                        return;
                    }
                } else {
                    patchState.executor.await();
                }
            }
            if (isPausedOrCanceled()) {
                return;
            }
            if (errCode != 0) {
                reportFailure();
                return;
            }
            patchState.listener.onDeflateDone();
        } catch (InterruptedException ex2) {
            errMsg = "deflateTaskExecutor.join() error:" + ex2.getClass().getName() + " " + ApkPatchLog.getStackTraceString(ex2);
            errCode = -1;
            failPatch(errCode);
            ex2.printStackTrace();
            return;
        }
        // Temp files are deleted here on success; the finally block then removes only the stored
        // progress because the status is 7.
        if (finishMerge()) {
            markFinished();
            ApkPatchLog.info(logTag, "patch succeed");
            deleteTempFiles();
        }
    }

    /**
     * Sets status 8 but keeps the errCode already recorded. It is used after executor waits where
     * the failure code came from elsewhere.
     */
    private void reportFailure() {
        if (!isPausedOrCanceled()) {
            ApkPatchLog.debug(logTag, "patchFailed errCode = " + errCode + " errMsg = " + errMsg);
        }
        setStatus(8);
    }

    /**
     * Records a failure code and status 8. It logs only when no stop is pending, and it does not
     * stop anything itself: every caller returns or breaks right after.
     */
    private void failPatch(int errCode) {
        if (!isPausedOrCanceled()) {
            ApkPatchLog.debug(logTag, "patchFailed errCode = " + errCode  + " errMsg = " + errMsg);
        }
        this.errCode = errCode;
        setStatus(8);
    }

    /**
     * Success resets errCode to 0 so the finally block and the report see a clean result.
     */
    private void markFinished() {
        finished = true;
        errCode = 0;
        setStatus(7);
    }

    /**
     * Feeds blockCount tasks to the executor, either as real AssembleOldTask jobs or as skipped
     * slots, so its count of completed tasks can reach the size it was created with. Each task
     * gets its target offset as the running sum of earlier block lengths. For example, with
     * lengths 100, 200 and 50 and one block already assembled, block 0 is skipped, block 1 is
     * written at 100 and block 2 at 300.
     */
    private boolean assembleOldData() {
        try {
            // From phase 1 on, the old-entry file is complete, so every block is only counted.
            if (progressRecord.phase >= 1) {
                for (int i = 0; i < patchState.patchHeader.blockCount; i++) {
                    patchState.executor.skipTask();
                }
                ApkPatchLog.debug(logTag, "assembleOldData has been done,skip it");
                return true;
            }
            int offset = 0;
            for (int i = 0; i < patchState.patchHeader.blockCount; i++) {
                DiffRecord record = (DiffRecord) patchState.diffEntries.get(i);
                // blocks already assembled in an earlier run are only counted
                if (i + 1 > progressRecord.assembledBlockCount) {
                    AssembleOldTask task = new AssembleOldTask(record.offset, offset, record.type, record.size, record.length);
                    task.setIoPool(patchState.listener);
                    task.setReadListener(readListener);
                    patchState.executor.execute(task);
                } else {
                    patchState.executor.skipTask();
                }
                offset += record.length;
            }
        } catch (final Throwable e) {
            // A RejectedExecutionException returns false without recording a failure; pause()
            // shuts the executor down, so this is how a paused run leaves the loop.
            if (!(e instanceof RejectedExecutionException)) {
                e.printStackTrace();
                errMsg = "assemble old data failed:" + e.getClass().getName() + " "
                        + ApkPatchLog.getStackTraceString(e);
                failPatch(-42);
            }
            return false;
        }

        return true;
    }
    /**
     * Copies whatever is left of the patch stream after the last entry into the output, until read
     * returns 0 or less. A failure during a pause or cancel is not reported, because pause()
     * closes the stream.
     */
    private boolean copyRemainingCentralDir() {
        boolean success = false;

        try {
            int realLen;
            while ((realLen = patchState.patchStream.read(buffer)) > 0) {
                byteBuffer.clear();
                byteBuffer.limit(realLen);
                patchState.apkOutput.writeBuffer(byteBuffer);
            }
            success = true;
        } catch (Exception e) {
            if (isPausedOrCanceled()) {
                success = false;
            } else {
                e.printStackTrace();
                errMsg = "mergeCdfhAndEocd64 falied," + e.getClass().getName() + " "
                        + ApkPatchLog.getStackTraceString(e);
                failPatch(-36);
                success = false;
            }
        }

        return success;
    }

    /**
     * Legacy counterpart of copyRemainingCentralDir. It reports -36 for any failure, whether or
     * not a stop is pending.
     */
    private boolean copyRemainingCentralDirNew() {
        try {
            int realLen;
            while ((realLen = patchState.patchStream.read(buffer)) > 0) {
                byteBuffer.clear();
                byteBuffer.limit(realLen);
                patchState.apkOutput.writeBuffer(byteBuffer);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = "mergeCdfhAndEocdNew falied," + e.getClass().getName() + " "
                    + ApkPatchLog.getStackTraceString(e);
            failPatch(-36);
        }

        return false;
    }

    /**
     * Flushes and closes the output, then renames the merging file to newApkPath. The rename is
     * tried up to four times, and -23 is recorded on the fourth failure. The local errCode tracks
     * the I/O stage (-21 flush, -22 close) for the catch.
     */
    private boolean finishMerge() {
        boolean success = false;
        int errCode = -21;

        try {
            patchState.apkOutput.flushBuffer();
            errCode = -22;
            patchState.apkOutput.close();
            patchState.apkOutput = null;
            for (int i = 0; i < 4; i++) {
                if (FileUtil.rename(pathProvider.getMergingApkPath(), config.newApkPath)) {
                    return true;
                } else if (i == 3) {
                    errMsg = "finishMerge - rename failed";
                    failPatch(-23);
                    return false;
                }
            }
            success = true;
        } catch (IOException e1) {
            e1.printStackTrace();
            errMsg = "finishMerge falied," + e1.getClass().getName() + " "
                    + ApkPatchLog.getStackTraceString(e1);
            failPatch(errCode);
            success = false;
        }

        return success;
    }

    /**
     * Takes the bytes written so far and the stream's entry index together, under the same lock as
     * savePatchProgress. skipLastPatchEntry later seeks to this position when it resumes at this
     * index.
     */
    private synchronized void recordProgress() {
        progressRecord.successFilePosition = patchState.apkOutput.getWrittenSize();
        progressRecord.successEntryCount = patchState.patchStream.getEntryIndex();
    }

    /**
     * It does not call failPatch; runLegacyPatch records -27 when this returns false.
     */
    private boolean mergeDirEntryFromPatch(String fileName) {
        try {
            patchState.apkOutput.writeHeader(patchState.entry.header);
            if ((patchState.entry.header.flags & 8) == 8) {
                patchState.apkOutput.writeDescriptor(patchState.entry.descriptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = "mergeDirEntry failed, fileName = " + fileName + " ," + ApkPatchLog.getStackTraceString(e);
            return false;
        }
        return true;
    }

    /**
     * The algorithm 64 entry keeps its descriptor in extraField, which is written after the header
     * when flag bit 3 is set.
     */
    private boolean mergeDirEntry(String fileName) {
        try {
            patchState.apkOutput.writeHeader(patchState.patchEntry.header);
            if ((patchState.patchEntry.header.flags & 8) == 8) {
                patchState.apkOutput.writeDescriptor(patchState.patchEntry.extraField);
            }
        } catch (Exception e) {
            if (!isPausedOrCanceled()) {
                e.printStackTrace();
                errMsg = "mergeDirEntry failed, fileName = " + fileName + " ,"
                        + ApkPatchLog.getStackTraceString(e);
                failPatch(-27);
            }
            return false;
        }
        return true;
    }

    /**
     * The body size comes from the descriptor when flag bit 3 is set, otherwise from the local
     * header. It is copied in chunks of up to 8196 bytes; for example, 10000 bytes are read as
     * 8196 and then 1804.
     */
    private boolean mergeEntryData(String fileName) {
        try {
            patchState.apkOutput.writeHeader(patchState.patchEntry.header);
            int dataSize = (patchState.patchEntry.header.flags & 8) == 8 ? patchState.patchEntry.extraField.compressedSize : patchState.patchEntry.header.compressedSize;
            int leftSize = dataSize;
            int readLen = 0;
            while (leftSize > 0) {
                int toReadLen = leftSize <= 8196 ? leftSize : 8196;
                readLen = patchState.patchStream.read(buffer, 0, toReadLen);
                byteBuffer.clear();
                byteBuffer.limit(readLen);
                patchState.apkOutput.writeBuffer(byteBuffer);
                leftSize -= toReadLen;
            }
            if ((patchState.patchEntry.header.flags & 8) == 8) {
                patchState.apkOutput.writeDescriptor(patchState.patchEntry.extraField);
            }
        } catch (Exception e) {
            if (!isPausedOrCanceled()) {
                e.printStackTrace();
                errMsg = "mergeEntryFromPatch failed, innerErrorCode =  fileName = " + fileName
                        + " ," + ApkPatchLog.getStackTraceString(e);
                failPatch(-28);
            }
            return false;
        }
        return true;
    }

    /**
     * Writes the header, then moves the output forward by the body size without writing any bytes,
     * and then writes the descriptor if one is flagged. Failures record -44.
     */
    private boolean mergeEntryBySkip(String fileName) {
        try {
            patchState.apkOutput.writeHeader(patchState.patchEntry.header);
            int dataSize = (patchState.patchEntry.header.flags & 8) == 8 ? patchState.patchEntry.extraField.compressedSize : patchState.patchEntry.header.compressedSize;
            patchState.apkOutput.skipBytes(dataSize);
            if ((patchState.patchEntry.header.flags & 8) == 8) {
                patchState.apkOutput.writeDescriptor(patchState.patchEntry.extraField);
            }
        } catch (Exception e) {
            if (!isPausedOrCanceled()) {
                e.printStackTrace();
                errMsg = "mergeEntryFromPatch failed, innerErrorCode =  fileName = " + fileName
                        + " ," + ApkPatchLog.getStackTraceString(e);
                failPatch(-44);
            }
            return false;
        }
        return true;
    }

    /**
     * Limits the ByteCache to this entry's dataOffset and dataLength within the old APK, then
     * copies until read returns 0 or less. The same cache is reused for every entry.
     */
    private boolean mergeEntryFromOldApkV64(String fileName) {
        try {
            patchState.apkOutput.writeHeader(patchState.patchEntry.header);
            patchState.cache.setStart(patchState.patchEntry.dataOffset);
            patchState.cache.setLength(patchState.patchEntry.dataLength);
            int readLen = 0;
            while ((readLen = patchState.cache.read(buffer)) > 0) {
                byteBuffer.clear();
                byteBuffer.limit(readLen);
                patchState.apkOutput.writeBuffer(byteBuffer);
            }
            if ((patchState.patchEntry.header.flags & 8) == 8) {
                patchState.apkOutput.writeDescriptor(patchState.patchEntry.extraField);
            }
        } catch (Exception e) {
            if (!isPausedOrCanceled()) {
                failPatch(-34);
                errMsg = "mergeEntryFromOldApkV64 failed, innerErrorCode = fileName = " + fileName
                        + " ," + ApkPatchLog.getStackTraceString(e);
            }
            return false;
        }
        return true;
    }

    /**
     * Removes all three temp files used by either algorithm. It is called on cancel, on failure,
     * on a rejected resume and after an algorithm 64 success.
     */
    private void deleteTempFiles() {
        FileUtil.delete(pathProvider.getOldEntryFilePath());
        FileUtil.delete(pathProvider.getNewEntryFilePath());
        FileUtil.delete(pathProvider.getMergingApkPath());
    }

    public void reportStatus() {
        reporter.report(config, progressRecord.status, errCode, errMsg);
    }

    public void setStatus(int status) {
        progressRecord.status = status;
    }

    /**
     * Converts lengths into running end offsets. For example, lengths 10, 20 and 5 give 10, 30 and
     * 35, and an empty list gives an empty array.
     */
    public int[] computeOffsets(List<EntryItem> records) {
        int[] offsets = new int[records.size()];
        int sum = 0;
        for (int i = 0; i < records.size(); i++) {
            int value = records.get(i).length;
            sum += value;
            offsets[i] = sum;
        }
        return offsets;
    }

    public void setPatchingTaskCount(int patchingTaskCount) {
        if (!finished) {
            patchInfo.patchingTaskCount = patchingTaskCount;
            ApkPatchLog.debug((logTag + "-PatchingTask"), "setPatchingTaskCount:" + patchingTaskCount);
        }
    }

    public boolean isPausedOrCanceled() {
        return paused || canceled;
    }

    /**
     * Ignored when a stop is already pending. It sets the flag and status 3 and reports at once,
     * then shuts down the executor, stops bsdiff and closes the patch stream and old APK reader,
     * so blocked work on the call() thread fails quickly. Those failures are not reported because
     * the flag is set, and call()'s finally block later saves progress and sets status 4.
     */
    public void pause() {
        ApkPatchLog.debug(logTag, "pause");
        if (isPausedOrCanceled()) {
            ApkPatchLog.info(logTag, "ignore pause, stop request is running, status: " + progressRecord.status);
            return;
        }
        paused = true;
        setStatus(3);
        reportStatus();
        if (patchState != null) {
            if (patchState.executor != null) {
                patchState.executor.shutdown();
            }
        }
        if (patchState != null) {
            if (patchState.diffPatcher != null) {
                patchState.diffPatcher.stop();
            }
        }
        try {
            config.patchStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            ApkPatchLog.warn(logTag, "pause, task.patchInputStream close failed");
        }
        try {
            if (patchState != null) {
                if (patchState.entryInfo != null) {
                    patchState.entryInfo.close();
                    patchState.entryInfo = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ApkPatchLog.warn(logTag, "pause, apkPatchInfo.oldApk close failed");
        }
    }
}
