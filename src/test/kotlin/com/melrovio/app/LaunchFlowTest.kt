package com.melrovio.app

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.bravavik.android.appsupport.ProtocolStore
import com.zm.game.mhels.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchFlowTest {
    /**
     * This is the intent a home-screen launcher sends.
     */
    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    private fun startedClass(activity: LaunchActivity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun firstLaunchShowsConsentAndAgreeingStartsTheGameThenLaterLaunchesGoStraightOn() {
        val activity = launch()
        // Before consent is given, the consent screen is shown and nothing is started.
        assertNotNull(activity.findViewById<View>(R.id.root_view))
        assertNull(startedClass(activity))
        activity.findViewById<View>(R.id.protocol_agree)!!.performClick()
        // Agreeing stores acceptance, starts the game and finishes this screen.
        assertTrue(ProtocolStore.isAccepted(ProtocolStore.protocolKey))
        assertEquals(GameActivity::class.java.name, startedClass(activity))
        assertTrue(activity.isFinishing)

        val again = launch()
        // Acceptance persists, so a later launch skips the consent view and goes straight to the
        // game.
        assertNull(again.findViewById<View>(R.id.root_view))
        assertEquals(GameActivity::class.java.name, startedClass(again))
    }

    @Test
    fun linksOpenTheAgreementPageWhichBackKeysAndToolbarClose() {
        val activity = launch()
        activity.findViewById<View>(R.id.protocol_privacy)!!.performClick()
        val privacy = shadowOf(activity).nextStartedActivity
        assertEquals(ProtocolActivity::class.java.name, privacy.component!!.className)
        // Each link opens ProtocolActivity with its own agreement page in the "url" extra.
        assertEquals("http://static.example/agreements/secret.html", privacy.getStringExtra("url"))
        activity.findViewById<View>(R.id.protocol_user)!!.performClick()
        val user = shadowOf(activity).nextStartedActivity
        assertEquals("http://static.example/agreements/user.html", user.getStringExtra("url"))

        val page = Robolectric.buildActivity(ProtocolActivity::class.java, user).setup().get()
        assertEquals("http://static.example/agreements/user.html", shadowOf(page.content).lastLoadedUrl)
        // ActivityStack's lifecycle callbacks resume the page's WebView
        assertTrue(shadowOf(page.content).wasOnResumeCalled())
        page.onBackPressed()
        assertTrue(page.isFinishing)
        val keyed = Robolectric.buildActivity(ProtocolActivity::class.java, user).setup().get()
        // Any key, not only back, closes the page and is reported as handled.
        assertTrue(keyed.onKeyDown(KeyEvent.KEYCODE_A, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        assertTrue(keyed.isFinishing)
        val navigated = Robolectric.buildActivity(ProtocolActivity::class.java, user).setup().get()
        // The toolbar's navigation button is its only ImageButton child.
        val toolbar = navigated.findViewById<Toolbar>(R.id.toolbar)!!
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(navigated.isFinishing)
    }

    @Test
    fun decliningAsksAgainWhereCancelLeavesAndConfirmAgrees() {
        val activity = launch()
        activity.findViewById<View>(R.id.protocol_decline)!!.performClick()
        val dialogue = ShadowDialog.getLatestDialog() as ProtocolAlertDialogue
        assertTrue(dialogue.isShowing)
        // Cancel leaves without storing acceptance and without starting the game.
        dialogue.findViewById<View>(R.id.cancel).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(ProtocolStore.isAccepted(ProtocolStore.protocolKey))
        assertNull(startedClass(activity))

        val second = launch()
        // Confirm in the dialogue agrees just as the agree button does.
        second.findViewById<View>(R.id.protocol_decline)!!.performClick()
        (ShadowDialog.getLatestDialog() as ProtocolAlertDialogue).findViewById<View>(R.id.confirm).performClick()
        assertTrue(ProtocolStore.isAccepted(ProtocolStore.protocolKey))
        assertEquals(GameActivity::class.java.name, startedClass(second))
    }
}
