/*
 * Creates non-daemon, normal-priority threads named "pool-", name, pool number, "-thread-", thread
 * number; e.g. the first factory for "patch64" gives pool-patch641-thread-1, then -2. Pool numbers
 * come from a static counter shared by every factory, thread numbers from a per-factory counter.
 */
package com.tencent.yybsdk.apkpatch.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 给线程池命名
 *
 */
public class NamedThreadFactory implements ThreadFactory {
    private static final AtomicInteger POOL_COUNTER = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    public NamedThreadFactory(String name) {
        SecurityManager secure = System.getSecurityManager();
        // Uses the security manager's thread group when one is installed, otherwise the creating
        // thread's group.
        this.group = secure != null ? secure.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = "pool-" + name + POOL_COUNTER.getAndIncrement() + "-thread-";
    }
    
    public Thread newThread(Runnable r) {
        // A stack size of 0 leaves the choice to the JVM.
        Thread t = new Thread(this.group, r, this.namePrefix + this.threadCounter.getAndIncrement(), 0);
        // New threads inherit daemon status and priority from the creating thread, so both are
        // reset here.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
