package com.bravavik.android.system

import android.accounts.Account
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle

/**
 * 强制同步
 */
fun requestManualSync(account: Account, authority: String) {
    val bundle = Bundle()

    // Disable sync backoff and ignore sync preferences. In other words...Perform sync NOW!
    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
    // Expedited puts this request ahead of already queued syncs.
    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)

    ContentResolver.requestSync(account, authority, bundle)
}

/**
 * 获取当前电池电量
 *
 * @param context Context
 * @return 当前电量, 获取失败时为 -1
 */

fun getBatteryLevel(context: Context): Int {
    // A null receiver reads the sticky battery broadcast once without registering. It yields -1
    // when there is no broadcast or no EXTRA_LEVEL.
    return context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
}
