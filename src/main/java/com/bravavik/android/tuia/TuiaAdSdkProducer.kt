/*
 * Fetches a Tuia ad for posId() once loadAd has called the parent and set preapply (0 if null).
 * Success invokes successCallback() and only then passes the result to deliverResult. Failure
 * hands the code and a prefixed message to onRequestError.
 */
package com.bravavik.android.tuia

import com.bravavik.android.callback.TuiaAdCallback
import com.bravavik.android.callback.TuiaAdResult
import selviria.ad.data.AdConfig
import selviria.ad.producer.BaseAdProducer
import selviria.ad.tuia.TuiaAdLoader

class TuiaAdSdkProducer : BaseAdProducer() {
    fun requestAd() {
        TuiaAdLoader.load(this.posId(), object : TuiaAdCallback {
            override fun onSuccess(adResult: TuiaAdResult) {
                this@TuiaAdSdkProducer.successCallback().invoke()
                this@TuiaAdSdkProducer.deliverResult(adResult)

            }

            override fun onError(errorCode: Int, errorMessage: String) {
                this@TuiaAdSdkProducer.onRequestError(errorCode, "TuiaAdSdkProducer onError $errorMessage")
            }

        })
    }

    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        setPreapply(contentObj.preapply ?: 0)
        requestAd()
    }
}
