/*
 * Hosts the splash ad inside the main activity. attach adds the fragment to the splash container,
 * and onViewCreated gives the ad its view, starts a progress animation and asks ZmAd to show it.
 * When the ad reports it is cleared, the shared slot is emptied and the fragment removes itself.
 */
package com.melrovio.app

import ad.view.ks.KsSplashHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.bravavik.android.log.Logger
import com.bravavik.android.lifecycle.AppContext
import com.melrovio.ad.AdManager
import com.melrovio.zm.ZmAd
import com.zm.game.mhels.R

class SplashAdFragment : Fragment() {
	companion object {
		fun attach() {
			AppContext.mainActivity.supportFragmentManager.beginTransaction()
				.add(AdManager.splash.container.id, SplashAdFragment())
				.commit()
		}
	}

	fun removeFromActivity() {
		Logger.i("hide")
		activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
	}

	var progress = 0
	var progressBar: ProgressBar? = null

	fun startProgressThread() {
		Logger.i("progressRun")
		object : Thread() {
			override fun run() {
				super.run()
				// A background loop moves the bar from 0 to 199, one step every 50 ms, which takes
				// about ten seconds whatever the ad does.
				while (this@SplashAdFragment.progress < 200) {
					progressBar?.progress = progress++
					sleep(50)
				}
			}
		}.start()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		Logger.i("onCreateView")
		return inflater.inflate(R.layout.splash_ad_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		Logger.i("onViewCreated")
		super.onViewCreated(view, savedInstanceState)

		// If no ad is stored, nothing is set up and the fragment stays attached, while an ad that
		// is already cleared removes the fragment at once.
		val ad = AdManager.splash.ad ?: return

		if (ad.cleared) {
			return removeFromActivity()
		}

		progressBar = view.findViewById(R.id.loadProgress);

		ad.view = view.findViewById(R.id.container)

		KsSplashHelper.wrapper(ad.view!!, childFragmentManager)

		ad.onClear {
			AdManager.splash.ad = null
			removeFromActivity()
		}

		startProgressThread()
		ZmAd.splash(AdManager.splash.ad!!)
	}
}
