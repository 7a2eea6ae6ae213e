package com.melrovio.sdk

import com.bravavik.android.log.Logger

object TalkingData {
    @JvmStatic
    fun initialize() {
        // Only logs; nothing else is set up here.
        Logger.i("TalkingData initialize")
    }
}
