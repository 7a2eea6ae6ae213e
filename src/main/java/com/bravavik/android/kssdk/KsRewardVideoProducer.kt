/*
 * Loads a Kuaishou reward video ad for the position in adConfig() and passes every returned ad to
 * addAd. loadAd applies the config and the preapply value before the request starts, and the scene
 * sets no ad count. Both an SDK error and an empty result report a pre-fail and then call
 * finishRequest, so the two cases look alike in reporting.
 */
package com.bravavik.android.kssdk

import android.util.Log
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsScene
import com.bravavik.android.kuaishou.KsAdManager
import selviria.ad.data.AdConfig
import selviria.ad.producer.BaseAdProducer
import selviria.ad.repository.AdConfigManager

class KsRewardVideoProducer : BaseAdProducer() {

    fun loadRewardVideoAd() {
        val ksScene = KsScene.Builder(posId().toLong()).build()
        KsAdManager.loadManager()?.loadRewardVideoAd(ksScene, object : KsLoadManager.RewardVideoAdListener {
            override fun onRewardVideoResult(ads: MutableList<KsRewardVideoAd>?) {

            }

            override fun onError(code: Int, msg: String?) {
                // The code and message are stored first because the log line and reportPreFail
                // read them back; msg may arrive as null here.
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

            // Success caches the ads, runs the parent callback, sets state 2 and clears loading. It
            // always reports a count of 1, whatever the list size.
            override fun onRewardVideoAdLoad(ads: MutableList<KsRewardVideoAd>?) {
                if (ads != null && ads.isNotEmpty()) {
                    ads.forEach { addAd(it) }
                    // 广告被请求成功后，需要通知父类执行回调
                    successCallback().invoke()
                    setState(2)
                    setLoading(false)
                    val adIds = adConfig().posid
                    AdConfigManager.reportPreApplySuccess(
                        1,
                        adIds,
                        adConfig().adtype,
                        adConfig().reportData
                    )
                } else {
                    setLoadStatus(9)
                    // An empty result becomes an error of its own, code -404 with a fixed message,
                    // so it reaches reportPreFail the same way an SDK error does.
                    setErrorCode(-404)
                    setErrorMessage("广告数据为空")
                    AdConfigManager.reportPreFail(
                        errorCode(),
                        errorMessage(),
                        adConfig().posid,
                        adConfig().adtype,
                        adConfig().reportData
                    )
                    finishRequest()
                    Log.d(TAG, "请求广告为空 showId：${adConfig().posid}")
                }
            }
        })
    }

    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        // The config is applied and preapply set, defaulting to 0, before the request starts.
        applyConfig(contentObj)
        setPreapply(contentObj.preapply ?: 0)
        loadRewardVideoAd()
    }
}
