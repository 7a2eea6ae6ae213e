package com.melrovio.game

import android.app.Application
import com.bravavik.android.lifecycle.AppContext
import com.melrovio.ad.AdManager
import com.melrovio.zm.ZmDevice
import com.melrovio.zm.ZmManager
import selviria.device.ReportDevice

class GameApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // AppContext comes first because later code, such as InstallInfo and EventUploader, reads
        // AppContext.application.
        AppContext.initialize(this)
        ReportDevice.init(this)
        ZmManager.initialize()
        ZmDevice.startOnLaunch()
        AdManager.initialize()
    }

    companion object {
        /**
         * This build is not one made for a store's review.
         */
        @JvmStatic
        fun isReviewing(): Boolean = false
    }
}
