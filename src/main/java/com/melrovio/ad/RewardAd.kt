/*
 * Stores a view in load; show then builds a reward Ad on it, passes it to ZmAd, and keeps it for
 * hide until it is cleared.
 */
package com.melrovio.ad

import android.view.ViewGroup
import com.bravavik.android.log.Logger
import com.melrovio.zm.ZmAd

class RewardAd {
    lateinit var view: ViewGroup
    var ad: Ad? = null

    fun initialize() {
        Logger.i("initialize")
    }

    fun load(view: ViewGroup) {
        Logger.i("load")

        this.view = view
    }

    fun show(position: String) {
        ad = Ad.reward(position, view)
        // Clearing nulls the field, so a later hide does nothing.
        ad?.onClear {
            ad = null
        }
        ZmAd.ad(ad!!)
    }

    fun hide() {
        ad?.cancel()
    }
}
