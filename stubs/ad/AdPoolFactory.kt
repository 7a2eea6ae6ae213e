// Stand-in for the ad SDK's ad views: a plain coloured panel put into the given view, with a close
// control and, at a reward position, a reward control. It reports shown once it is laid out.
package ad

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import ad.repository.AdConfigManager
import com.zm.game.mhels.R

class AdView(val view: ViewGroup) {
    private var showCallback: (() -> Unit)? = null
    private var rewardCallback: (() -> Unit)? = null
    private var closeCallback: (() -> Unit)? = null

    fun onAdShow(callback: () -> Unit) { showCallback = callback }
    fun onReward(callback: () -> Unit) { rewardCallback = callback }
    fun onAdClose(callback: () -> Unit) { closeCallback = callback }

    internal fun shown() = showCallback?.invoke()
    internal fun rewarded() = rewardCallback?.invoke()
    internal fun closed() {
        (view.parent as? ViewGroup)?.removeView(view)
        closeCallback?.invoke()
    }
}

object AdPoolFactory {
    fun loadAd(result: AdResult, container: ViewGroup): AdView? {
        val context = container.context
        val panel = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82))
            minimumHeight = (60 * resources.displayMetrics.density).toInt()
        }
        val ad = AdView(panel)
        if (AdConfigManager.isRewardPosition(result.position)) {
            panel.addView(Button(context).apply {
                setText(R.string.ad_reward)
                setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32))
                setTextColor(Color.WHITE)
                setOnClickListener { ad.rewarded() }
            })
        }
        panel.addView(Button(context).apply {
            setText(R.string.ad_close)
            setBackgroundColor(Color.DKGRAY)
            setTextColor(Color.WHITE)
            setOnClickListener { ad.closed() }
        })
        panel.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                panel.removeOnLayoutChangeListener(this)
                panel.post { ad.shown() }
            }
        })
        container.addView(panel, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return ad
    }
}
