package com.bravavik.android.task

import com.tencent.yybsdk.apkpatch.task.NamedThreadFactory
import java.util.concurrent.Executors

/**
 * The plugin's work queue, one thread, with the last configuration pushed to it.
 */
class TaskQueue private constructor() {
    /**
     * The last configuration pushed to the queue: zero and null until one arrives.
     */
    var area = 0
    var deniedPackages: Array<String>? = null
    var action: String? = null
    var data: String? = null

    /**
     * One thread, so tasks run in submission order and a blocking task delays every later one.
     */
    private val executor = Executors.newSingleThreadExecutor(NamedThreadFactory("task"))

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    companion object {
        private val instance = TaskQueue()

        @JvmStatic
        fun getInstance() = instance
    }
}
