// Stand-in for the ad SDK's request side (the ad service is not part of this build): a request
// answers, on the main thread, whether the position can be served; an empty position cannot.
package ad

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData

class AdResult(val success: Boolean, val position: String)

class AdLiveData : MutableLiveData<AdResult>() {
    fun watch(callback: (AdResult?) -> Unit) {
        observeForever { callback(it) }
    }
}

object AdViewFactory {
    fun requestAd(position: String): AdLiveData = request(position)

    fun requestSplash(position: String): AdLiveData = request(position)

    fun preLoad() {}

    private fun request(position: String) = AdLiveData().apply {
        Handler(Looper.getMainLooper()).post { value = AdResult(position.isNotEmpty(), position) }
    }
}
