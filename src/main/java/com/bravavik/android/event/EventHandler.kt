package com.bravavik.android.event

import com.bravavik.android.config.PushConfig
import com.bravavik.android.log.Logger

class EventHandler private constructor() {
    /**
     * Logs the settings id and the broadcast actions and does nothing else.
     */
    fun process(config: PushConfig) {
        Logger.i("process - setting(%s) actions(%s)", config.settingId, config.actions)
    }

    companion object {
        private val instance = EventHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
