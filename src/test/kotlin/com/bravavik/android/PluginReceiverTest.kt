package com.bravavik.android

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.bravavik.android.task.TaskQueue
import com.dorvalor.plugin.receiver.ConfigReceiver
import com.dorvalor.plugin.receiver.EventReceiver
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zm.server.ZmStandInServer

@RunWith(RobolectricTestRunner::class)
class PluginReceiverTest {
    private val server = ZmStandInServer()

    @After
    fun tearDown() {
        // zm.host is set per test; clearing it keeps later tests from reaching a server that is
        // stopped here.
        System.clearProperty("zm.host")
        server.stop()
    }

    private fun event(action: String) = Intent(action)
        .setComponent(ComponentName(RuntimeEnvironment.getApplication(), EventReceiver::class.java))
        .putExtra("request_id", """{"id":"r1"}""").putExtra("data", """{"level":3}""")
        .putExtra("channel", "push").putExtra("action", "open").putExtra("value", "v9").putExtra("scene", 1)

    /** Waits until the plugin's queue has run what it was given, twice over (request, then report). */
    private fun drain() = repeat(3) {
        // Idling delivers the broadcast and runs anything the receiver posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        val done = java.util.concurrent.CountDownLatch(1)
        // The marker task is queued behind the receiver's work. The wait ends when it runs, or
        // after 5 seconds; a timeout is not reported, so it surfaces only as a failed assertion.
        TaskQueue.getInstance().execute { done.countDown() }
        done.await(5, java.util.concurrent.TimeUnit.SECONDS)
    }

    @Test
    fun listedEventIsAskedForAndUploadedMergedAndUnlistedIsNot() {
        // The receiver sends its requests to the host that start() returns.
        System.setProperty("zm.host", server.start())
        val app = RuntimeEnvironment.getApplication()
        // An action outside the listed ones sends nothing at all.
        app.sendBroadcast(event("com.dorvalor.plugin.action.OTHER"))
        drain()
        assertEquals(listOf<String>(), server.received.map { it.path })

        app.sendBroadcast(event("com.dorvalor.plugin.action.EVENT"))
        drain()
        assertEquals(listOf("/event/request", "/event/upload"), server.received.map { it.path })
        // The second request is the upload, made after the request call returns.
        val upload = JSONObject(server.received[1].body)
        assertEquals("push", upload.getString("channel"))
        assertEquals("r1", JSONObject(upload.getString("request_id")).getString("id"))
        val report = JSONObject(upload.getString("report"))
        assertEquals(3, report.getInt("level"))
        assertEquals("open", report.getString("event_action"))
        assertEquals("v9", report.getString("event_value"))
        // The int extra "scene" (1) is reported as the string setting_id "1".
        assertEquals("1", report.getString("setting_id"))
    }

    @Test
    fun configIsKeptInTheTaskQueue() {
        val action = "com.dorvalor.plugin.action.CONFIG"
        // The config action travels under an extra whose key is the action name itself.
        ConfigReceiver().onReceive(RuntimeEnvironment.getApplication(), Intent(action).putExtra(action, "install")
            .putExtra("data", "{}").putExtra("area", 3).putExtra("denied", arrayOf("com.other")))
        val queue = TaskQueue.getInstance()
        assertEquals("install", queue.action)
        assertEquals("{}", queue.data)
        assertEquals(3, queue.area)
        assertArrayEquals(arrayOf("com.other"), queue.deniedPackages)
    }
}
