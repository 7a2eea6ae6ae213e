/*
 * Fixed pool of three threads with a TaskQueue of capacity 10 that counts completions on a
 * CountDownLatch sized to the expected task count. Finished tasks and entries the caller reports
 * through finishTask each count down once. awaitAll returns when the two together reach the total.
 * completedCount is the total minus the latch's remaining count. resetTaskCount swaps in a new
 * latch, and threads already waiting keep waiting on the old one.
 */
package com.tencent.yybsdk.apkpatch.task;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor extends ThreadPoolExecutor {
    private int taskCount;
    private CountDownLatch latch;

    public TaskExecutor(int size) {
        super(3, 3, 30, TimeUnit.SECONDS, new TaskQueue(10), new NamedThreadFactory("patch64"));
        this.taskCount = size;
        this.latch = new CountDownLatch(size);
    }

    /**
     * Returns at once after shutdown has begun; otherwise blocks until the latch reaches zero.
     */
    public void awaitAll() throws InterruptedException {
        if (!isShutdown()) {
            this.latch.await();
        }
    }

    public void resetTaskCount(int size) {
        this.taskCount = size;
        this.latch = new CountDownLatch(size);
    }

    /**
     * True right away after shutdown; otherwise false if the timeout passes before the latch
     * reaches zero.
     */
    public boolean awaitAllTimed(long timeout, TimeUnit unit) throws InterruptedException {
        if (isShutdown()) {
            return true;
        }
        return this.latch.await(timeout, unit);
    }

    @Override
    public void afterExecute(Runnable task, Throwable t) {
        super.afterExecute(task, t);
        // Counted down even when the task threw, then progress is reported; e.g. size 5 with the
        // latch at 3 gives 2. Tasks must reach execute as PoolTask objects, since a FutureTask
        // from submit fails this cast.
        this.latch.countDown();
        ((PoolTask) task).onProgress(completedCount());
    }

    // 等待直到没有正在执行或排队的任务
    public void waitIdle() {
        // Polls every 100 ms; on interrupt it restores the flag and returns early.
        while (getActiveCount() + getQueue().size() != 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void beforeExecute(Thread t, Runnable task) {
        super.beforeExecute(t, task);
    }

    public void finishTask() {
        this.latch.countDown();
    }

    public int completedCount() {
        return this.taskCount - ((int) this.latch.getCount());
    }

    public void shutdown() {
        super.shutdown();
    }

    /**
     * Drains the latch to zero before stopping the pool, so awaitAll callers return and
     * completedCount then equals the full task count.
     */
    public List<Runnable> shutdownNow() {
        // 释放所有在等待的线程
        while (this.latch.getCount() > 0) {
            this.latch.countDown();
        }
        return super.shutdownNow();
    }
}
