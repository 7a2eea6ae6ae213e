package com.melrovio.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zm.game.mhels.R
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zm.server.ZmStandInServer

/**
 * README's start: the app from its manifest's launcher intent, with the ZM server stand-in up,
 * printing what each screen shows. Not part of the test run (run it with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private fun describe(view: View, depth: Int = 0): String {
        // Views that are not VISIBLE are left out together with their whole subtree.
        if (view.visibility != View.VISIBLE) return ""
        // getResourceEntryName throws for NO_ID, so views without an id print no name.
        val name = if (view.id == View.NO_ID) null else view.resources.getResourceEntryName(view.id)
        val text = (view as? TextView)?.text?.let { " \"$it\"" }.orEmpty()
        val line = "  ".repeat(depth) + view.javaClass.simpleName + (name?.let { " #$it" } ?: "") + text + "\n"
        // Each level of children is indented two more spaces.
        return line + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).joinToString("") { describe(group.getChildAt(it), depth + 1) } } ?: "")
    }

    private fun show(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${activity.javaClass.simpleName}\n" + describe(activity.findViewById(android.R.id.content)))
    }

    @Test
    fun start() {
        val server = ZmStandInServer()
        System.setProperty("zm.host", server.start())
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() requires the manifest to declare exactly one launcher activity for the package.
        val component = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        println("== launcher ${component.name} (application ${app.javaClass.name})")
        // The cast is unchecked because the class is only known by name from the manifest.
        @Suppress("UNCHECKED_CAST")
        val launch = Robolectric.buildActivity(Class.forName(component.name) as Class<Activity>, launcher).setup().get()
        show(launch)

        println("== tap ${launch.getString(R.string.protocol_agree)}")
        launch.findViewById<View>(R.id.protocol_agree).performClick()
        // Robolectric records the started intent without starting it, so the game screen is built
        // from that intent.
        val next = shadowOf(launch).nextStartedActivity
        val game = Robolectric.buildActivity(GameActivity::class.java, next).setup().get()
        show(game)

        com.bravavik.android.appsupport.AppFacade.onEnter2()
        com.melrovio.zm.ZmUid.login()
        com.melrovio.ad.AdManager.showBanner("banner_home")
        show(game)
        Thread.sleep(300)
        println("== what the game was told\n" + Cocos2dxJavascriptJavaBridge.evaluated.joinToString("\n"))
        println("== what the ZM server stand-in received\n" + server.received.joinToString("\n") { it.path })
        server.stop()
    }
}
