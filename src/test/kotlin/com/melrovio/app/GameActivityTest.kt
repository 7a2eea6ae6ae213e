package com.melrovio.app

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import com.bravavik.android.appsupport.AppFacade
import com.bravavik.android.lifecycle.ActivityStack
import com.melrovio.app.GameSupport.events
import com.melrovio.app.GameSupport.startGame
import com.zm.sdk.launcher.events.EventCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    @Test
    fun enterHidesSplashAndOpensRiskEventsAndEnterMainHidesBars() {
        val activity = startGame()
        assertEquals(View.VISIBLE, activity.splashLayer.visibility)
        // A risk value sent before onEnter2 is not passed to the game.
        EventCenter.dispatchRValue(0.5f)
        assertEquals(listOf<String>(), events(activity, "risk"))
        AppFacade.onEnter2()
        assertEquals(View.GONE, activity.splashLayer.visibility)
        EventCenter.dispatchRValue(0.7f)
        // After entry the game is told "0" for 0.7, not the raw value.
        assertEquals(listOf("0"), events(activity, "risk"))

        // The status bars stay visible until onEnterMain2 hides them.
        assertTrue(activity.window.decorView.rootWindowInsets.isVisible(WindowInsets.Type.statusBars()))
        AppFacade.onEnterMain2()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.window.decorView.rootWindowInsets.isVisible(WindowInsets.Type.statusBars()))
    }

    @Test
    fun keysReachTheGame() {
        val activity = startGame()
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP))
        // The event name carries the key code; 24 is KEYCODE_VOLUME_UP.
        assertEquals(listOf("24"), events(activity, "keydown:24"))
        assertEquals(listOf("24"), events(activity, "keyup:24"))

        // Back does nothing on the down event. On the up event the game is told keyup:4 and the
        // activity finishes.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(activity.isFinishing)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(listOf("4"), events(activity, "keyup:4"))
        assertTrue(activity.isFinishing)
    }

    /**
     * Native graphics make compress write real JPEG bytes to the file.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun bridgeCallsGiveTheirResults() {
        val activity = startGame()
        assertEquals("1.0", AppFacade.getVersionName())
        assertEquals(AppFacade.getUdi(), AppFacade.getUdi())
        // The id is stable between calls and 36 characters long.
        assertEquals(36, AppFacade.getUdi().length)
        assertEquals("", AppFacade.getQid())
        assertNull(AppFacade.getImeiList())
        AppFacade.login("u-1")
        assertEquals("u-1", AppFacade.getUserId())
        AppFacade.logout()
        assertEquals("", AppFacade.getUserId())
        assertEquals("", AppFacade.getOaid())
        assertEquals(activity.supportFragmentManager, AppFacade.getFragmentManager())
        AppFacade.getPrefs().edit().putString("k", "v").commit()
        assertEquals("v", AppFacade.getPrefs().getString("k", null))

        AppFacade.openUrl("https://example.org/page")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.org/page", view.dataString)

        val file = File(activity.cacheDir, "shot.jpg")
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        AppFacade.saveImageToGallery(file.absolutePath, "shot")
        // The JPEG is rewritten in place as PNG; 0x89 is the first byte of the PNG signature.
        assertEquals(0x89.toByte(), file.readBytes()[0])
        // The saved file is announced to the media scanner, and write storage permission is
        // requested.
        val scan = shadowOf(activity.application).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        // A file that is no image is left as it is
        file.writeText("not an image")
        AppFacade.saveImageToGallery(file.absolutePath, "shot")
        assertEquals("not an image", file.readText())
    }

    @Test
    fun notificationOpensTheGameInANewTask() {
        val context = RuntimeEnvironment.getApplication()
        NotificationReceiver().onReceive(context, Intent())
        val started = shadowOf(context).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    /**
     * ActivityStack's private static list may hold records from earlier tests, so it is cleared by
     * reflection first.
     */
    @Test
    fun activityStackFollowsTheActivities() {
        (ActivityStack::class.java.getDeclaredField("stack").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        assertTrue(ActivityStack.hasUnpaused())
        controller.pause()
        assertTrue(ActivityStack.allPaused())
        controller.resume()
        assertTrue(ActivityStack.hasUnpaused())
        controller.pause().stop().destroy()
        assertTrue(ActivityStack.isEmpty)

        // The activity below the top finishes: its own record goes, the top one stays tracked
        val lower = Robolectric.buildActivity(GameActivity::class.java).setup()
        val top = Robolectric.buildActivity(ProtocolActivity::class.java, Intent().putExtra("url", "about:blank")).setup()
        lower.pause().stop().destroy()
        // Destroying the lower activity removes only its own record; the unpaused top activity is
        // still seen.
        assertTrue(ActivityStack.hasUnpaused())
        top.pause()
        assertTrue(ActivityStack.allPaused())
        top.stop().destroy()
        assertTrue(ActivityStack.isEmpty)
    }

    @Test
    fun aSecondGameScreenOutsideTheTaskRootFinishes() {
        val controller = Robolectric.buildActivity(GameActivity::class.java)
        // The task-root check runs in onCreate, so the flag must be set before create().
        shadowOf(controller.get()).setIsTaskRoot(false)
        assertTrue(controller.create().get().isFinishing)
    }
}
