/*
 * Requests Kuaishou draw ads for this producer's position. loadAd clamps the preload count, stores
 * preapply and starts loadDrawAds. Its listener passes each returned ad to addAd and then calls
 * onLoadSuccess, while SDK errors go straight to onRequestError.
 */
package com.bravavik.android.kssdk

import android.util.Log
import com.kwad.sdk.api.KsDrawAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.bravavik.android.kuaishou.KsAdManager
import selviria.ad.data.AdConfig
import selviria.ad.producer.BaseAdProducer

class KsDrawAdProducer : BaseAdProducer() {

    fun loadDrawAds(preload: Int) {
        val ksScene = KsScene.Builder(posId().toLong()).build()
        ksScene.adNum = preload
        KsAdManager.loadManager()?.loadDrawAd(ksScene, object : KsLoadManager.DrawAdListener {
            override fun onDrawAdLoad(draws: List<KsDrawAd>?) {
                // A null or empty list is not treated as an SDK error: it sets load status 9, logs
                // and ends the request through finishRequest.
                if (draws != null && draws.isNotEmpty()) {
                    cacheDrawAds(draws)
                    onLoadSuccess()
                } else {
                    setLoadStatus(9)
                    Log.d(TAG, "请求广告为空 showId：${adConfig().posid}")
                    finishRequest()
                }
            }

            override fun onError(code: Int, msg: String) {
                onRequestError(code, msg)
            }
        })
    }

    fun cacheDrawAds(draws: List<KsDrawAd>) {
        draws.forEach { addAd(it) }
    }

    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        val preload = when {
            // Elvis binds tighter than >, so this reads (preload ?: 1) > 3: null gives 1, 5 gives
            // 3 and 2 stays 2.
            contentObj.preload ?: 1 > 3 -> 3
            else -> contentObj.preload ?: 1
        }
        setPreapply(contentObj.preapply ?: 0)
        loadDrawAds(preload)
    }
}
