/*
 * Builds a reward video ad for the given slot, attaches the caller's listener to it and hands the
 * new ad back to that listener.
 */
package com.bravavik.android.ad

import android.content.Context
import selviria.ad.rewardvideo.RewardVideoAd
import selviria.ad.zhike.ZKAdSlot

class RewardVideoLoader(val context: Context) {

    lateinit var listener: RewardVideoAdListener
    lateinit var rewardVideoAd: RewardVideoAd

    fun load(adSlot: ZKAdSlot, rewardVideoAdListener: RewardVideoAdListener) {
        listener = rewardVideoAdListener
        rewardVideoAd = RewardVideoAd(context, adSlot)
        rewardVideoAd.setListener(rewardVideoAdListener)
        // Called last, so the listener receives an ad that already has it attached.
        rewardVideoAdListener.onAdCreated(rewardVideoAd)
    }
}
