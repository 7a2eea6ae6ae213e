/*
 * Holds one process-wide instance of each ad kind and forwards each call to the matching instance.
 * Preload goes straight to ZmAd and not through those instances. For the banner, loadBanner must
 * run before showBanner, because BannerAd.show reads its lateinit container and view. Hiding any
 * kind cancels its current ad, if there is one.
 */
package com.melrovio.ad

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bravavik.android.log.Logger
import com.melrovio.zm.ZmAd

/**
 * The banner object keeps a RelativeLayout and a ViewGroup in this singleton.
 */
@SuppressLint("StaticFieldLeak")
object AdManager {
    val dialogue = DialogueAd()
    val interstitial = InterstitialAd()
    val reward = RewardAd()
    val splash = SplashAd()
    val banner = BannerAd()

    fun hideBanner() { banner.hide() }
    fun hideDialogue() { dialogue.hide() }
    fun hideInterstitial() { interstitial.hide() }
    fun hideReward() { reward.hide() }
    fun hideSplash() { splash.hide() }

    fun initialize() {
        Logger.i("initialize")
        dialogue.initialize()
        interstitial.initialize()
        reward.initialize()
        splash.initialize()
        banner.initialize()
    }

    fun loadBanner(container: RelativeLayout, view: ViewGroup) { banner.load(container, view) }
    fun loadDialogue(container: RelativeLayout, view: ViewGroup) { dialogue.load(container, view) }
    fun loadInterstitial(view: ViewGroup) { interstitial.load(view) }
    fun loadReward(view: ViewGroup) { reward.load(view) }
    fun loadSplash(container: ViewGroup) { splash.load(container) }
    fun preload() { Logger.i("preload"); ZmAd.preload() }
    fun showBanner(position: String) { banner.show(position) }
    fun showDialogue(position: String) { dialogue.show(position) }
    fun showInterstitial(position: String) { interstitial.show(position) }
    fun showReward(position: String) { reward.show(position) }
    fun showSplash(position: String) { splash.show(position) }
}
