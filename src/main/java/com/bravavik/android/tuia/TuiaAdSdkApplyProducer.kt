/*
 * Requests a Tuia ad for posId() through TuiaAdLoader once loadAd has called the parent and stored
 * preapply, which defaults to 0. On success the parent's success callback runs before the result
 * is handed to deliverResult. On error, the code and a prefixed message go to onRequestError.
 */
package com.bravavik.android.tuia

import com.bravavik.android.callback.TuiaAdCallback
import com.bravavik.android.callback.TuiaAdResult
import selviria.ad.data.AdConfig
import selviria.ad.producer.BaseAdProducer
import selviria.ad.tuia.TuiaAdLoader

class TuiaAdSdkApplyProducer : BaseAdProducer() {
    fun requestAd() {
        TuiaAdLoader.load(this.posId(), object : TuiaAdCallback {
            override fun onSuccess(adResult: TuiaAdResult) {
                this@TuiaAdSdkApplyProducer.successCallback().invoke()
                this@TuiaAdSdkApplyProducer.deliverResult(adResult)

            }

            override fun onError(errorCode: Int, errorMessage: String) {
                this@TuiaAdSdkApplyProducer.onRequestError(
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
