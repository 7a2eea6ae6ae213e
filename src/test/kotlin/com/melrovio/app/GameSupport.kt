package com.melrovio.app

import android.os.Looper
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Starts the game screen as the launcher does, and reads what the game was told. */
object GameSupport {
    fun startGame(): GameActivity {
        // evaluated is a static list; clearing it leaves only this game's scripts.
        Cocos2dxJavascriptJavaBridge.evaluated.clear()
        return Robolectric.buildActivity(GameActivity::class.java).setup().get()
    }

    /** Runs the main looper, then waits for the GL thread to finish what it was given. */
    fun scripts(activity: GameActivity): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val done = CountDownLatch(1)
        // The marker runs after GL work queued before it. The 5 s timeout is not checked, so a
        // stuck GL thread shows up as missing events.
        activity.runOnGLThread { done.countDown() }
        done.await(5, TimeUnit.SECONDS)
        return Cocos2dxJavascriptJavaBridge.evaluated.toList()
    }

    /**
     * Scripts have the form $gameEvent.emit("name", payload). The closing quote in the prefix
     * makes the name match exactly, so keydown:24 does not also pick up keydown:245. The payload
     * text is returned as is.
     */
    fun events(activity: GameActivity, name: String): List<String> =
        scripts(activity).filter { it.startsWith("\$gameEvent.emit(\"$name\"") }
            .map { it.removePrefix("\$gameEvent.emit(\"$name\", ").removeSuffix(")") }
}
