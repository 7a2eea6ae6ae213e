/*
 * Keeps a container and the current splash Ad; show creates the ad and calls
 * SplashAdFragment.attach(), while hide cancels the ad if one exists.
 */
package com.melrovio.ad

import android.view.ViewGroup
import com.bravavik.android.log.Logger
import com.melrovio.app.SplashAdFragment

class SplashAd {
    lateinit var container: ViewGroup
    var ad: Ad? = null

    fun initialize() {
        Logger.i("initialize")
    }

    fun load(container: ViewGroup) {
        this.container = container
    }

    fun show(position: String) {
        Logger.i("show - $position")

        ad = Ad.splash(position)
        SplashAdFragment.attach()
    }

    /**
     * No clear callback is registered here, so ad still holds the cancelled ad after this.
     */
    fun hide() {
        Logger.i("hide")

        ad?.cancel()
    }

}
