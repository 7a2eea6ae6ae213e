/*
 * Loads a Tuia ad for this producer's position through TuiaAdLoader after loadAd has set preapply,
 * which is 0 when missing. A successful result first triggers successCallback() and then
 * deliverResult(adResult). A failure forwards the SDK code to onRequestError with the message
 * prefixed by "TuiaAdSdkProducer onError".
 */
package com.bravavik.android.tuia

import com.bravavik.android.callback.TuiaAdCallback
import com.bravavik.android.callback.TuiaAdResult
import selviria.ad.data.AdConfig
import selviria.ad.producer.BaseAdProducer
import selviria.ad.tuia.TuiaAdLoader

class TuiaAdSdkPreloadProducer : BaseAdProducer() {
    fun requestAd() {
        TuiaAdLoader.load(this.posId(), object : TuiaAdCallback {
            override fun onSuccess(adResult: TuiaAdResult) {
                this@TuiaAdSdkPreloadProducer.successCallback().invoke()
                this@TuiaAdSdkPreloadProducer.deliverResult(adResult)

            }

            override fun onError(errorCode: Int, errorMessage: String) {
                this@TuiaAdSdkPreloadProducer.onRequestError(
                    errorCode,
                    "TuiaAdSdkProducer onError $errorMessage"
                )
            }

        })
    }

    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        setPreapply(contentObj.preapply ?: 0)
        requestAd()
    }
}
