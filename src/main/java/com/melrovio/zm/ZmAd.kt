/*
 * Requests an ad for an Ad's position and drives the Ad through its callbacks. Splash ads take
 * their own request path, handled on the main dispatcher, while other types are observed against
 * the main activity. Both paths then drop cleared ads, report failures, call load, build the view,
 * and forward show, reward and close to the Ad.
 */
package com.melrovio.zm

import ad.AdPoolFactory
import ad.AdViewFactory
import ad.repository.AdConfigManager
import com.bravavik.android.log.Logger
import com.bravavik.android.lifecycle.AppContext
import com.melrovio.ad.Ad
import com.melrovio.ad.AdType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ZmAd {
    /**
     * Position whose SSP config prepare preloads before a cold start.
     */
    const val COLD_SPLASH_POSITION = "in_lengqi_kaiping"
    fun ad(ad: Ad) {
        if (ad.type == AdType.SPLASH) {
            splash(ad)
            return
        }
        Logger.i("ad - position(%s)", ad.position)
        val liveData = AdViewFactory.requestAd(ad.position)
        liveData.observe(AppContext.mainActivity) {
            // A cleared Ad gets no more callbacks, even when a response arrives later.
            if (ad.cleared) {
                return@observe
            }
            // A null response and a false success both map to 500001.
            if (null == it?.success || !it.success) {
                ad.error(500001)
                return@observe
            }
            // load is reported before the view is built, so a 500003 can still follow it.
            ad.load()
            // ad.view must be set by this point, or the non-null assertion throws.
            val adView = AdPoolFactory.loadAd(it, ad.view!!)
            if (null == adView) {
                ad.error(500003)
                return@observe
            }
            adView.onAdShow {
                ad.show()
            }
            adView.onReward {
                ad.reward()
            }
            adView.onAdClose {
                ad.hide()
            }
        }
    }

    fun preload() {
        AdViewFactory.preLoad()
    }

    fun prepare() {
        Logger.i("prepare")
        AdConfigManager.preLoadSSPConfig(COLD_SPLASH_POSITION)
    }

    fun splash(ad: Ad) {
        Logger.i("splash - position(%s)", ad.position)
        val liveData = AdViewFactory.requestSplash(ad.position)
        liveData.watch {
            // The watch callback is moved onto the main dispatcher before the Ad is touched.
            GlobalScope.launch(Dispatchers.Main) {
                if (ad.cleared) {
                    return@launch
                }
                if (null == it?.success || !it.success) {
                    ad.error(500001)
                    return@launch
                }
                ad.load()
                val adView = AdPoolFactory.loadAd(it, ad.view!!)
                if (null == adView) {
                    ad.error(500003)
                    return@launch
                }
                adView.onAdShow {
                    ad.show()
                }
                adView.onReward {
                    ad.reward()
                }
                adView.onAdClose {
                    ad.hide()
                }
            }
        }
    }
}
