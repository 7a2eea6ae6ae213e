package com.bravavik.android.event

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    @JvmStatic
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False when there is no active network at all, as well as when it is down.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
