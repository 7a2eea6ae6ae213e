package com.melrovio.zm

import com.bravavik.android.logging.Logger

object ZmManager {
    fun initialize() {
        Logger.instance.i("initialize")
        // The server must be set up before tracing, which may send requests through it.
        ZmServer.initialize()
        ZmTrace.initialize()
    }

    fun launch() {
        Logger.instance.i("launch")
        ZmTrace.onOnlineByLOnLaunch()
    }
}
