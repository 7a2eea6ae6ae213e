/*
 * Runs ApkPatchTask.fillPatchInfoOf for one patcher and context on whatever thread executes it,
 * printing the stack trace of any exception instead of letting it leave run.
 */
package com.tencent.yybsdk.apkpatch;

public class PatchRunnable implements Runnable {
    public final ApkPatchTask patcher;
    private PatchContext context;

    public PatchRunnable(ApkPatchTask patcher, PatchContext context) {
        this.patcher = patcher;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            ApkPatchTask.fillPatchInfoOf(patcher, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
