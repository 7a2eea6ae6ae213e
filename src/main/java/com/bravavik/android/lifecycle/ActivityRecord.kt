/*
 * Holds one activity's component and whether it is paused; a record starts paused until a resume
 * arrives.
 */
package com.bravavik.android.lifecycle

import android.content.ComponentName

class ActivityRecord(val component: ComponentName) {
    val isMainActivity: Boolean
        get() {
            return component.packageName == AppContext.application.packageName && component.className == "com.melrovio.app.GameActivity"
        }

    var paused = true
}
