/*
 * Keeps the container and view passed to load. Each show builds a new banner Ad from them and
 * hands it to ZmAd. Once that ad is shown, its height fraction is reported on the main thread
 * every 500 ms until the field ad becomes null.
 */
package com.melrovio.ad

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bravavik.android.log.Logger
import com.melrovio.zm.ZmAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
class BannerAd {
    private val layoutInterval = 500L
    var ad: Ad? = null
    lateinit var container: RelativeLayout
    lateinit var view: ViewGroup

    // Banner height as a fraction of its parent's height
    val height: Float
        get() {
            // For example, a 100 px container in a 1000 px parent gives 0.1. A parent of zero
            // height gives Infinity or NaN.
            return container.height.toFloat() / (container.parent as ViewGroup).height.toFloat()
        }

    fun hide() { ad?.cancel() }
    fun initialize() { Logger.i("initialize") }

    // Reports the banner height after the delay and repeats while an ad is active
    fun layout(interval: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            delay(interval)
            ad?.let {
                it.layout(height)
                layout(layoutInterval)
            }
        }
    }

    fun load(container: RelativeLayout, view: ViewGroup) {
        Logger.i("load")
        this.container = container
        this.view = view
    }

    fun show(position: String) {
        ad = Ad.banner(position, container, view).apply {
            onShow { this@BannerAd.layout(0L) }
        }
        val shown = ad
        // The field is nulled only if it still holds this same Ad, so clearing an older banner
        // does not drop one shown after it.
        ad?.onClear { if (ad === shown) ad = null }
        ZmAd.ad(ad!!)
    }
}
