package com.melrovio.zm

import android.content.Intent
import com.android.sdk.report.BaseReportSDK
import com.bravavik.android.appsupport.LaunchTracker
import com.bravavik.android.appsupport.ProtocolStore
import com.melrovio.app.LaunchActivity
import com.melrovio.app.LaunchSource
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import selviria.device.Device
import selviria.device.model.DeviceModel

@RunWith(RobolectricTestRunner::class)
class ZmTraceTest {
    /**
     * ZmTrace keeps its state in static fields, which outlive a single test. That is why they are
     * set through reflection with a null receiver.
     */
    private fun setField(name: String, value: Any) =
        ZmTrace::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    private fun events(name: String) = BaseReportSDK.events.filter { it.name == name }

    @Before
    fun reset() {
        setField("onlineL", false)
        setField("hotTimestamp", 0L)
        BaseReportSDK.events.clear()
    }

    @Test
    fun userLaunchSendsTheLaunchEventOnceAndAliveOnAgreeing() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        LaunchTracker.onUserLaunch()
        assertEquals(LaunchSource.User, LaunchTracker.launchSource)
        // A user launch reports exactly one "l" event, with payload ["1", "1"].
        assertEquals(listOf(listOf("1", "1")), events("l").map { it.payload })
        activity.jumpToMain()
        val context = activity.application
        // Agreeing reports "nud" with the device model's create time and "0".
        assertEquals(listOf(listOf(DeviceModel.getCreateTime(context), "0")), events("nud").map { it.payload })
    }

    @Test
    fun hotStartIsReportedOnlyThirtySecondsAfterAPause() {
        // With hotTimestamp at 0, neither this first resume nor a resume right after the pause
        // reports anything.
        ZmTrace.onHotResume()
        ZmTrace.onHotPause()
        ZmTrace.onHotResume()
        assertEquals(listOf<BaseReportSDK.Event>(), BaseReportSDK.events.toList())
        // Back-dating the pause by 30 000 ms makes the next resume count as a hot start. It
        // reports "o", then "i" with payload ["2"].
        setField("hotTimestamp", System.currentTimeMillis() - 30_000L)
        ZmTrace.onHotResume()
        assertEquals(listOf("o", "i"), BaseReportSDK.events.map { it.name })
        assertEquals(listOf("2"), events("i").single().payload)
    }

    @Test
    fun deviceLaunchIsReportedOnceAccepted() {
        // Before the protocol is accepted, no launch event is sent. Afterwards, only the payload
        // entries after the first are checked.
        ZmDevice.startOnLaunch()
        assertEquals(listOf<BaseReportSDK.Event>(), events("launch"))
        ProtocolStore.markAccepted(ProtocolStore.protocolKey)
        ZmDevice.startOnLaunch()
        val payload = events("launch").single().payload
        assertEquals(listOf("1", Device.getUDI()), payload.drop(1))
    }
}
