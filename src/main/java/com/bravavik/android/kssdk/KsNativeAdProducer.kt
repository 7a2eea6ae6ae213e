/*
 * Loads Kuaishou self-rendered native ads for contentObj's position and puts each one into the
 * shared AdCache after asking Glide to preload its images. The listener reads position, type and
 * report data from the captured contentObj, not from adConfig(). Errors report a pre-fail and
 * finish the request. A non-empty list sets state 2, clears loading and reports the count.
 */
package com.bravavik.android.kssdk

import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene
import com.bravavik.android.kuaishou.KsAdManager
import selviria.ad.AdViewFactory
import selviria.ad.data.AdConfig
import selviria.ad.producer.AdCache
import selviria.ad.producer.BaseAdProducer
import selviria.ad.repository.AdConfigManager

class KsNativeAdProducer : BaseAdProducer() {

    fun cacheNativeAds(ads: List<KsNativeAd>) {
        ads.forEach { ksNativeAd ->
            ksNativeAd.imageList?.forEach {
                // Each image is fetched at its own width and height with the RESOURCE disk
                // strategy before its ad is cached. The loop is skipped when imageList is null.
                Glide.with(AdViewFactory.app)
                    .load(it.imageUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .preload(it.width, it.height)
            }
            AdCache.add(adConfig(), ksNativeAd)
        }
    }

    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        applyConfig(contentObj)
        val adIds = contentObj.posid
        val preLoadCount = when {
            // Null preload becomes 1 and anything above 3 becomes 3, so a preload of 10 requests 3
            // ads.
            contentObj.preload ?: 1 > 3 -> 3
            else -> contentObj.preload ?: 1
        }
        val ksScene = KsScene.Builder(adIds.toLong()).build()
        ksScene.adNum = preLoadCount
        // These sizes are passed without dipTopx conversion, and toInt drops any fraction, so
        // 320.7 becomes 320.
        ksScene.width = adWidth().toInt()
        ksScene.height = adHeight().toInt()
        KsAdManager.loadManager()?.loadNativeAd(ksScene, object : KsLoadManager.NativeAdListener {
            override fun onError(code: Int, msg: String) {
                setLoadStatus(7)
                setErrorCode(code)
                setErrorMessage(msg)
                AdConfigManager.reportPreFail(
                    errorCode(),
                    errorMessage(),
                    contentObj.posid,
                    contentObj.adtype,
                    contentObj.reportData
                )
                finishRequest()
            }

            override fun onNativeAdLoad(ads: List<KsNativeAd>?) {
                if (ads != null && ads.isNotEmpty()) {
                    cacheNativeAds(ads)
                    setState(2)
                    setLoading(false)
                    val adId = contentObj.posid
                    AdConfigManager.reportPreApplySuccess(
                        ads.size,
                        adId,
                        contentObj.adtype,
                        contentObj.reportData
                    )
                    Log.d(TAG, "快手自渲染返回广告${ads.size}条 showId：${contentObj.posid}")
                } else {
                    // A null or empty list only sets status 9 and finishes, with no report and no
                    // log.
                    setLoadStatus(9)
                    finishRequest()
                }
            }
        })
    }
}
