/*
 * Requests Kuaishou template feed ads sized to the producer's width and height, and stores each
 * one in the shared AdCache under the current adConfig(). The request has three outcomes. An SDK
 * error reports a pre-fail and finishes the request. A non-empty list reports pre-apply success
 * with the list size. An empty list only finishes, with status 9.
 */
package com.bravavik.android.kssdk

import android.util.Log
import com.android.sdk.lib.common.util.ScreenUtils
import com.kwad.sdk.api.KsFeedAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.bravavik.android.kuaishou.KsAdManager
import selviria.ad.data.AdConfig
import selviria.ad.producer.AdCache
import selviria.ad.producer.BaseAdProducer
import selviria.ad.repository.AdConfigManager

class KsFeedAdProducer : BaseAdProducer() {

    fun loadFeedAd(preload: Int, w: Float, h: Float) {
        val ksScene = KsScene.Builder(posId().toLong()).build()
        ksScene.adNum = preload
        // The width and height are treated as dp and converted to pixels before they go into the
        // scene.
        ksScene.width = ScreenUtils.dipTopx(w)
        ksScene.height = ScreenUtils.dipTopx(h)
        KsAdManager.loadManager()?.loadConfigFeedAd(ksScene, object : KsLoadManager.FeedAdListener {
            override fun onError(code: Int, msg: String) {
                // The error fields are set first because the log and reportPreFail read them back
                // through errorMessage() and errorCode().
                setLoadStatus(7)
                setErrorCode(code)
                setErrorMessage(msg)
                Log.d(TAG, "请求广告失败 showId：${adConfig().posid} ${errorMessage()}" )
                AdConfigManager.reportPreFail(
                    errorCode(),
                    errorMessage(),
                    adConfig().posid,
                    adConfig().adtype,
                    adConfig().reportData
                )
                finishRequest()
            }

            override fun onFeedAdLoad(feedAds: List<KsFeedAd>?) {
                if (feedAds != null && feedAds.isNotEmpty()) {
                    Log.d(TAG, "快手模板返回广告${feedAds.size}条 showId：${adConfig().posid}")
                    cacheFeedAds(feedAds)
                    // Success does not call finishRequest. Instead it sets state 2, clears loading
                    // and reports the actual number of ads returned.
                    setState(2)
                    setLoading(false)
                    val adIds = adConfig().posid
                    AdConfigManager.reportPreApplySuccess(
                        feedAds.size,
                        adIds,
                        adConfig().adtype,
                        adConfig().reportData
                    )
                } else {
                    setLoadStatus(9)
                    Log.d(TAG, "请求广告为空 showId：${adConfig().posid}")
                    finishRequest()
                }
            }
        })
    }

    fun cacheFeedAds(feedAds: List<KsFeedAd>) {
        feedAds.forEach { AdCache.add(adConfig(), it) }
    }

    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        val preload = when {
            // Preload defaults to 1 when null and is capped at 3, so 4 becomes 3, while values up
            // to 3, including 0, pass unchanged.
            contentObj.preload ?: 1 > 3 -> 3
            else -> contentObj.preload ?: 1
        }
        setPreapply(contentObj.preapply ?: 0)
        loadFeedAd(preload, adWidth(), adHeight())
    }
}
