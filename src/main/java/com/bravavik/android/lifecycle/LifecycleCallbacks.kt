/*
 * Forwards activity create, resume, pause and destroy events to ActivityStack once register has
 * attached it to the application. On every resume it also searches the activity's view tree for a
 * WebView and resumes the view and its timers. Start, stop and state-save events are ignored.
 */
package com.bravavik.android.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import com.bravavik.android.log.Logger

object LifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity?) {
        if (activity != null) {
            ActivityStack.pause(activity.componentName)
        }
    }

    override fun onActivityResumed(activity: Activity?) {
        if (activity != null) {
            ActivityStack.resume(activity.componentName)
        }
        // Runs even when activity is null; resumeWebView then returns early because the safe call
        // yields no root.
        resumeWebView(activity)
    }

    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {
        if (activity != null) {
            ActivityStack.push(activity.componentName)
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        if (activity != null) {
            ActivityStack.pop(activity.componentName)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    override fun onActivityStarted(activity: Activity?) {}

    override fun onActivityStopped(activity: Activity?) {}

    private fun resumeWebView(activity: Activity?) {
        val root = activity?.window?.decorView as? ViewGroup ?: return
        val webView = findWebView(root)
        webView?.let {
            it.onResume()
            it.resumeTimers()
            return
        }
    }

    /**
     * Depth-first search in child order that returns the first WebView found, so any other
     * WebViews in the tree are not resumed.
     */
    private fun findWebView(group: ViewGroup): WebView? {
        val childCount = group.childCount
        for (index in 0 until childCount) {
            val view = group.getChildAt(index)
            if (view is WebView) {
                return view
            }
            if (view is ViewGroup) {
                findWebView(view)?.let { return it }
            }
        }
        return null
    }

    /**
     * 注册 SDK 生命周期回调
     */
    fun register() {
        Logger.i("initialize")
        // The lateinit application access throws unless AppContext.initialize has already run.
        AppContext.application.registerActivityLifecycleCallbacks(this)
    }
}
