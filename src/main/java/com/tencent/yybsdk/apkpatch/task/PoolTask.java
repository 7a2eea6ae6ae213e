/*
 * Base for runnables run by TaskExecutor, carrying an IoPool listener and a ReadListener callback
 * set before execution. TaskExecutor calls onProgress after each run with the number completed.
 */
package com.tencent.yybsdk.apkpatch.task;

/**
 * 线程池中执行的任务的基类
 *
 */
public abstract class PoolTask implements Runnable {
    public IoPool listener;
    public ReadListener callback;

    public void setListener(IoPool listener) {
        this.listener = listener;
    }

    public void setCallback(ReadListener callback) {
        this.callback = callback;
    }

    public abstract void onProgress(int i);
}
