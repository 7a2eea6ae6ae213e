package com.melrovio.app

import android.content.Intent
import android.view.View
import com.bravavik.android.appsupport.ProtocolStore
import com.zm.game.mhels.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchFlowTest {
    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    @Test
    fun firstLaunchShowsConsentAndAgreeingStartsTheGame() {
        val activity = launch()
        val root = activity.findViewById<View>(R.id.root_view)
        assertNotNull(root)
        activity.findViewById<View>(R.id.protocol_agree).performClick()
        assertTrue(ProtocolStore.isAccepted(ProtocolStore.protocolKey))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(GameActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
