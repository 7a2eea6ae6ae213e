/*
 * Opens GameActivity for any broadcast it receives, whatever the intent holds;
 * FLAG_ACTIVITY_NEW_TASK is set because the context given to a receiver is not an activity.
 */
package com.melrovio.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.bravavik.android.log.Logger

class NotificationReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.i("onReceive")
        if (context == null) return
        val gameIntent = Intent(context, GameActivity::class.java)
        gameIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(gameIntent)
    }
}
