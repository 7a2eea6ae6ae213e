/*
 * Tracks activity records in a list fed by lifecycle callbacks: creation pushes a paused record,
 * resume and pause flip its flag, and destruction removes it. A pause stamps the time, and a
 * resume clears the stamp only after ten seconds or more.
 */
package com.bravavik.android.lifecycle

import android.content.ComponentName
import com.bravavik.android.log.Logger
import java.util.LinkedList

object ActivityStack {
    private val stack = LinkedList<ActivityRecord>()

    val isEmpty: Boolean
        get() = stack.isEmpty()

    fun hasUnpaused(): Boolean {
        return stack.any { it.paused.not() }
    }

    fun allPaused(): Boolean {
        return hasUnpaused().not()
    }

    /**
     * Zero means no background stamp is pending, and onResume returns early in that case.
     */
    private var pausedAt = 0L
    fun initialize() {
        Logger.i("initialize")
        LifecycleCallbacks.register()
    }

    /**
     * 应用进入后台
     */
    fun onPause() {
        Logger.i("onPause")
        pausedAt = System.currentTimeMillis()
    }

    /**
     * 应用回到前台
     */
    fun onResume() {
        if (pausedAt == 0L) {
            return
        }

        // Example: paused at 1000 ms and resumed at 9000 ms gives 8000 < 10000, so the stamp stays
        // and nothing is logged.
        if (System.currentTimeMillis() - pausedAt < RESUME_THRESHOLD) {
            return
        }

        Logger.i("onResume")
        pausedAt = 0L
    }

    /**
     * 当 Activity 被切换到后台时，会调用此方法
     */
    fun pause(activity: ComponentName) {
        // Matches only a record not yet paused, so repeated pauses for one component do not move
        // pausedAt.
        stack.find { it.component == activity && !it.paused }?.let {
            Logger.i("pause - activity($activity)")
            it.paused = true
            onPause()
        }
    }

    /**
     * 当 Activity 销毁时，会调用此方法
     */
    fun pop(activity: ComponentName) {
        if (stack.isEmpty()) {
            return
        }

        // With duplicate components this removes the newest record, since push adds to the front.
        val removed = stack.find { it.component == activity } ?: return
        stack.remove(removed)
        Logger.i("pop - activity($removed)")
    }

    /**
     * 当 Activity 被创建时，会调用此方法
     */
    fun push(activity: ComponentName) {
        Logger.i("push - activity($activity)")
        stack.push(ActivityRecord(activity))
    }

    /**
     * 当 Activity 回到前台后，会调用此方法
     */
    fun resume(activity: ComponentName) {
        stack.find { it.component == activity && it.paused }?.let {
            Logger.i("resume - activity($activity)")
            it.paused = false
            onResume()
        }
    }

    private const val RESUME_THRESHOLD = 10 * 1000L
}
