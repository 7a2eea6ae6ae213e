// Stand-in for the ad SDK's Kuaishou splash helper: this build's splash ad needs no wrapping, so it
// only makes the view ready to show one.
package ad.view.ks

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager

object KsSplashHelper {
    fun wrapper(view: ViewGroup, fragmentManager: FragmentManager) {
        view.visibility = View.VISIBLE
    }
}
