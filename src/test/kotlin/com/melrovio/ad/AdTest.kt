package com.melrovio.ad

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import com.melrovio.app.GameActivity
import com.melrovio.app.GameSupport.events
import com.melrovio.app.GameSupport.startGame
import com.melrovio.app.SplashAdFragment
import com.zm.game.mhels.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdTest {
    /**
     * Each event's JSON gives its int "type" and its raw "payload"; opt yields null when the
     * payload is absent.
     */
    private fun types(activity: GameActivity, event: String) =
        events(activity, event).map { org.json.JSONObject(it) }.map { it.getInt("type") to it.opt("payload") }

    private fun button(view: ViewGroup, text: Int): Button {
        val label = view.context.getString(text)
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            if (child is Button && child.text == label) return child
            // A subtree without the button throws NoSuchElementException, and runCatching swallows
            // it so the search goes on to the next sibling.
            if (child is ViewGroup) runCatching { return button(child, text) }
        }
        throw NoSuchElementException(label)
    }

    @Test
    fun bannerLoadsShowsReportsHeightAndClosesIntoItsSlot() {
        val activity = startGame()
        val container = activity.findViewById<View>(R.id.bannerContainerAd)!!
        AdManager.showBanner("banner_home")
        // 600 ms of looper time lets the load, the show and the repeated height reports run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(View.VISIBLE, container.visibility)
        val kinds = types(activity, "ad:banner").map { it.first }
        assertEquals(listOf(1, 2), kinds.take(2))
        // After types 1 and 2 come only type 3 events, at least two of them.
        assertTrue(kinds.drop(2).all { it == 3 } && kinds.size >= 4)
        // The first type 3 payload is a positive height.
        assertTrue((types(activity, "ad:banner")[2].second as Number).toFloat() > 0f)

        // The close button lives in bannerFrameAd. Closing reports type 4, hides the container and
        // empties the slot.
        button(activity.findViewById(R.id.bannerFrameAd)!!, R.string.ad_close).performClick()
        assertEquals(4, types(activity, "ad:banner").last().first)
        assertEquals(View.GONE, container.visibility)
        assertNull(AdManager.banner.ad)

        // A banner shown over one that then fails stays the one that hides
        AdManager.showBanner("")
        AdManager.showBanner("banner_home")
        shadowOf(Looper.getMainLooper()).idle()
        // The request with the empty position fails, and the later banner_home request keeps the
        // slot; hiding then closes banner_home with type 4.
        assertEquals("banner_home", AdManager.banner.ad?.position)
        AdManager.hideBanner()
        assertEquals(4, types(activity, "ad:banner").last().first)
    }

    @Test
    fun dialogueShowsInItsContainerAndReportsHeight() {
        val activity = startGame()
        AdManager.showDialogue("dialogue_home")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.containerAd)!!.visibility)
        assertEquals(listOf(1, 2, 3), types(activity, "ad:dialogue").map { it.first }.take(3))
        AdManager.hideDialogue()
        assertEquals(4, types(activity, "ad:dialogue").last().first)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.containerAd)!!.visibility)

        AdManager.showDialogue("")
        AdManager.showDialogue("dialogue_home")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("dialogue_home", AdManager.dialogue.ad?.position)
    }

    @Test
    fun rewardControlGrantsTheRewardAndInterstitialShows() {
        val activity = startGame()
        AdManager.showReward("reward_double")
        AdManager.showInterstitial("interstitial_pass")
        shadowOf(Looper.getMainLooper()).idle()
        // The interstitial only reaches types 1 and 2 while the reward control is waiting.
        assertEquals(listOf(1, 2), types(activity, "ad:interstitial").map { it.first })
        button(activity.adLayer, R.string.ad_reward).performClick()
        // Tapping the reward control adds type 11 to the reward events.
        assertEquals(listOf(1, 2, 11), types(activity, "ad:reward").map { it.first })
    }

    @Test
    fun hidingBeforeShowAndFailedRequestsAreErrors() {
        val activity = startGame()
        AdManager.showInterstitial("interstitial_pass")
        AdManager.hideInterstitial()
        AdManager.showReward("")
        shadowOf(Looper.getMainLooper()).idle()
        // Hiding before the ad shows reports -1 with 500004, and an empty position reports -1 with
        // 500001; nothing else is emitted.
        assertEquals(listOf(-1 to 500004), types(activity, "ad:interstitial"))
        assertEquals(listOf(-1 to 500001), types(activity, "ad:reward"))
    }

    @Test
    fun splashShowsInItsFragmentWithProgressAndLeavesWhenClosed() {
        val activity = startGame()
        AdManager.showSplash(com.melrovio.zm.ZmAd.COLD_SPLASH_POSITION)
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if there is no splash fragment or more than one.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SplashAdFragment>().single()
        assertNotNull(fragment.requireView().findViewById<ProgressBar>(R.id.loadProgress))
        assertEquals(listOf(1, 2), types(activity, "ad:splash").map { it.first })
        button(fragment.requireView() as ViewGroup, R.string.ad_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the splash reports type 4 and removes the fragment after the looper idles.
        assertEquals(4, types(activity, "ad:splash").last().first)
        assertTrue(activity.supportFragmentManager.fragments.none { it is SplashAdFragment })
    }
}
