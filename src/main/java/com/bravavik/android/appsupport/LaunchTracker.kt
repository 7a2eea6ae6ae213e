/*
 * Keeps launch details in a singleton whose fields any caller can overwrite. onUserLaunch sets all
 * three enum fields to user-driven, hot values and then calls ZmManager.launch(), leaving
 * launchTime and isFirstLaunch unchanged.
 */
package com.bravavik.android.appsupport

import com.melrovio.app.LaunchMethod
import com.melrovio.app.LaunchSource
import com.melrovio.app.LaunchState
import com.melrovio.zm.ZmManager

/**
 * 记录应用的启动方式、来源、状态与启动时间
 */
object LaunchTracker {

    var launchMethod = LaunchMethod.Pull

    var launchState = LaunchState.Cold

    var launchSource = LaunchSource.Unknown

    var launchTime = System.currentTimeMillis()

    var isFirstLaunch = false

    fun getLaunchMethodValue(): Int {
        // Unknown is reported with User's value, and every other method returns its own value.
        val rMethod = if (launchMethod == LaunchMethod.Unknown) LaunchMethod.User else launchMethod
        return rMethod.value
    }

    fun getLaunchStateText() = launchState.value.toString()

    // 首次启动时为 0，否则为 1
    val firstLaunchFlag : Int
        get() = if (isFirstLaunch) 0 else 1

    fun onUserLaunch() {
        launchMethod = LaunchMethod.User
        launchState = LaunchState.Hot
        launchSource = LaunchSource.User
        ZmManager.launch()
    }
}
