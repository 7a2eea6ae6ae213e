/*
 * Holds the application and a weak reference to the game activity. initialize must run before
 * anything reads application, and it also starts activity tracking.
 */
package com.bravavik.android.lifecycle

import android.app.Application
import com.bravavik.android.log.Logger
import com.melrovio.app.GameActivity
import java.lang.ref.WeakReference

object AppContext {

    /**
     * Throws if no main activity was set or if it has been collected.
     */
    val mainActivity get() = mainReference!!.get()!!

    lateinit var application: Application
        private set

    private var mainReference: WeakReference<GameActivity>? = null

    fun initialize(application: Application) {
        Logger.i("initialize")
        this.application = application
        ActivityStack.initialize()
    }

    fun setMainActivity(activity: GameActivity? = null) {
        mainReference?.clear()
        mainReference = null

        if (activity != null) {
            mainReference = WeakReference(activity)
        }
    }
}
