/*
 * Tracks one ad request through load, show, layout, reward and an ending by hide, cancel or error.
 * Each step is sent to GameEvent as a JSON object {"type": n} under the event for this ad's
 * AdType, and then to that step's optional callback. Hide and error both end in clear(), which
 * sets cleared. After that, every lifecycle method returns early, so late signals from the ad
 * source are dropped. The factory methods preset which visibility flags apply to each ad kind.
 */
package com.melrovio.ad

import android.view.View
import android.view.ViewGroup
import com.bravavik.android.log.Logger
import com.melrovio.game.GameEvent
import org.json.JSONException
import org.json.JSONObject

class Ad(val type: AdType, val position: String, container: ViewGroup?, view: ViewGroup?) {

    var container = container
    var view = view

    init {
        Logger.i("play")
    }

    companion object {
        /**
         * Banner and dialogue ads make the container VISIBLE in load() and GONE in clear(); any
         * view flags stay off unless the caller sets them.
         */
        fun banner(position: String, container: ViewGroup?, view: ViewGroup?): Ad = Ad(AdType.BANNER, position, container, view).apply {
            showContainerOnLoad = true
            hideContainerOnClear = true
        }

        fun dialogue(position: String, container: ViewGroup?, view: ViewGroup?): Ad = Ad(AdType.DIALOGUE, position, container, view).apply {
            showContainerOnLoad = true
            hideContainerOnClear = true
        }

        /**
         * These kinds have no container, so the container flags have no effect for them.
         */
        fun interstitial(position: String, view: ViewGroup?): Ad = Ad(AdType.INTERSTITIAL, position, null, view)

        fun reward(position: String, view: ViewGroup?): Ad = Ad(AdType.REWARD, position, null, view)

        fun splash(position: String, view: ViewGroup?): Ad = Ad(AdType.SPLASH, position, null, view)

        /**
         * With a null view, the view flags in load() and clearView() do nothing.
         */
        fun splash(position: String): Ad = splash(position, null)
    }

    /**
     * Each slot holds one handler, so registering again replaces the earlier one.
     */
    private var cancelCallback: (() -> Unit)? = null
    private var loadCallback: (() -> Unit)? = null
    private var hideCallback: (() -> Unit)? = null
    private var rewardCallback: (() -> Unit)? = null
    private var errorCallback: (() -> Unit)? = null
    private var showCallback: (() -> Unit)? = null
    private var clearCallback: (() -> Unit)? = null

    /**
     * These flags are read only by clearView().
     */
    var hideContainerOnClear = false
    var hideViewOnClear = false
    var removeViewOnClear = false

    /**
     * These flags are only ever set to true, and nothing here resets them.
     */
    var loaded = false
    var showed = false
    var rewarded = false
    var cleared = false

    var showContainerOnLoad = false
    var showViewOnLoad = false
    var showContainerOnShow = false

    fun isDialogue(): Boolean = type == AdType.DIALOGUE
    fun isInterstitial(): Boolean = type == AdType.INTERSTITIAL
    fun isReward(): Boolean = type == AdType.REWARD
    fun isSplash(): Boolean = type == AdType.SPLASH

    fun onCancel(callback: () -> Unit) { cancelCallback = callback }
    fun onClear(callback: () -> Unit) { clearCallback = callback }
    fun onError(callback: () -> Unit) { errorCallback = callback }
    fun onHide(callback: () -> Unit) { hideCallback = callback }
    fun onLoad(callback: () -> Unit) { loadCallback = callback }
    fun onReward(callback: () -> Unit) { rewardCallback = callback }
    fun onShow(callback: () -> Unit) { showCallback = callback }

    /**
     * Either branch ends in clear(), so cancel ends the ad whether or not it was shown.
     */
    fun cancel() {
        if (cleared) { Logger.w("cancel"); return }
        Logger.i("cancel")
        // The cancel callback runs before hide() or error(), while the ad is still uncleared.
        cancelCallback?.invoke()
        // Cancelled before it was shown: report as an error
        if (showed) hide() else error(500004)
    }

    /**
     * The clear callback runs first, while container and view are still set. After that the views
     * are hidden or detached and the references are dropped. A second call finds the callback and
     * views already null and only sets cleared again.
     */
    fun clear() {
        clearCallback?.invoke()
        clearView()
        container = null
        view = null
        loadCallback = null
        showCallback = null
        hideCallback = null
        rewardCallback = null
        clearCallback = null
        cleared = true
    }

    fun clearView() {
        if (hideContainerOnClear) container?.visibility = View.GONE
        if (hideViewOnClear) view?.visibility = View.GONE
        // The view is removed only if its parent is a ViewGroup; a detached view is left as it is.
        if (removeViewOnClear) view?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    /**
     * Every emit overload ends here. The event name comes from the ad's own type property.
     */
    fun emit(payload: JSONObject) {
        if (cleared) return
        GameEvent.emit(type.toEvent(), payload)
    }

    /**
     * This parameter hides the type property here, but it only becomes the "type" field. For
     * example, load() sends {"type":1}.
     */
    fun emit(type: Int) {
        try {
            val eventDetail = JSONObject()
            eventDetail.put("type", type)
            emit(eventDetail)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    fun emit(type: Int, payload: Float) {
        try {
            val eventDetail = JSONObject()
            eventDetail.put("type", type)
            eventDetail.put("payload", payload)
            emit(eventDetail)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    fun emit(type: Int, payload: Int) {
        try {
            val eventDetail = JSONObject()
            eventDetail.put("type", type)
            eventDetail.put("payload", payload)
            emit(eventDetail)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * For example, a cancel before show emits {"type":-1,"payload":500004}, then calls the error
     * callback and clears the ad.
     */
    fun error(code: Int) {
        if (cleared) { Logger.w("error"); return }
        Logger.e("error")
        emit(-1, code)
        errorCallback?.invoke()
        clear()
    }

    fun hide() {
        if (cleared) { Logger.w("hide"); return }
        Logger.i("hide")
        emit(4)
        hideCallback?.invoke()
        clear()
    }

    /**
     * Unlike the other steps, this returns without logging. It sends the height fraction as the
     * payload, e.g. {"type":3,"payload":0.1}.
     */
    fun layout(height: Float) {
        if (cleared) return
        emit(3, height)
    }

    /**
     * The order is event, then callback, then visibility, so the views become visible only after
     * both have run.
     */
    fun load() {
        if (cleared) { Logger.w("load"); return }
        Logger.i("load")
        loaded = true
        emit(1)
        loadCallback?.invoke()
        if (showContainerOnLoad) container?.visibility = View.VISIBLE
        if (showViewOnLoad) view?.visibility = View.VISIBLE
    }

    /**
     * Reward does not clear the ad, which stays active until hide, cancel or error.
     */
    fun reward() {
        if (cleared) { Logger.w("reward"); return }
        Logger.i("reward")
        rewarded = true
        emit(11)
        rewardCallback?.invoke()
    }

    /**
     * No factory sets showContainerOnShow, so the container is shown here only if a caller sets
     * that flag.
     */
    fun show() {
        if (cleared) { Logger.w("show"); return }
        Logger.i("show")
        showed = true
        emit(2)
        showCallback?.invoke()
        if (showContainerOnShow) container?.visibility = View.VISIBLE
    }

    override fun toString(): String = "Ad($position)"
}
