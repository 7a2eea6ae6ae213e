package com.melrovio.ad

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bravavik.android.log.Logger
import com.melrovio.zm.ZmAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DialogueAd {
    private val layoutInterval: Long = 1000

    lateinit var container: RelativeLayout
    lateinit var view: ViewGroup
    var ad: Ad? = null

    // Container height as a fraction of its parent's height
    val height: Float get() =
        container.height.toFloat() / (container.parent as ViewGroup).height

    fun initialize() {
        Logger.i("initialize")
    }

    fun load(container: RelativeLayout, view: ViewGroup) {
        Logger.i("load")

        this.container = container
        this.view = view
    }

    fun show(position: String) {
        // Each call replaces ad; onShow starts the layout loop at once and onClear nulls ad while it
        // is still this one, which is what ends that loop.
        ad = Ad.dialogue(position, container, view)
        val shown = ad

        ad?.onShow {
            layout(0)
        }
        ad?.onClear {
            if (ad === shown) ad = null
        }
        ZmAd.ad(ad!!)
    }

    fun hide() {
        ad?.cancel()
    }

    // Keeps re-laying out the ad at a fixed interval while it is present
    fun layout(interval: Long) {
        // Each pass reschedules itself on the main thread every layoutInterval ms (1000); the loop
        // stops only when ad is null.
        GlobalScope.launch(Dispatchers.Main) {
            delay(interval)

            ad?.let {
                it.layout(height)
                layout(layoutInterval)
            }
        }
    }

}
