/*
 * Creates an interstitial Ad on the view that load stored, hands it to ZmAd, and keeps it so hide
 * can cancel it until it is cleared.
 */
package com.melrovio.ad

import android.view.ViewGroup
import com.bravavik.android.log.Logger
import com.melrovio.zm.ZmAd

class InterstitialAd {
    lateinit var view: ViewGroup
    var ad: Ad? = null

    fun initialize() {
        Logger.i("initialize")
    }

    fun load(view: ViewGroup) {
        Logger.i("load")

        this.view = view
    }

    /**
     * Calling this before load throws, because the lateinit view is still unset.
     */
    fun show(position: String) {
        Logger.i("show - $position")

        ad = Ad.interstitial(position, view)
        ad?.onClear {
            ad = null
        }
        ZmAd.ad(ad!!)
    }

    fun hide() {
        ad?.cancel()
    }
}
