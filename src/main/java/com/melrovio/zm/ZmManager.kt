/*
 * Startup entry: initialize sets up the server client, then tracing, and launch hands off to
 * tracing.
 */
package com.melrovio.zm

import com.bravavik.android.log.Logger

object ZmManager {
    fun initialize() {
        Logger.i("initialize")
        ZmServer.initialize()
        ZmTrace.initialize()
    }

    fun launch() {
        Logger.i("launch")
        ZmTrace.onOnlineByLOnLaunch()
    }
}
