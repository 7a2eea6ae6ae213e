package com.bravavik.android.install

import com.bravavik.android.lifecycle.AppContext

class InstallInfo private constructor() {
    /**
     * When the app was first installed, in ms.
     */
    fun firstTime(): Long {
        val context = AppContext.application
        // Reads this app's own package, which is always installed, so the lookup does not fail;
        // AppContext must be initialized first.
        return context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    }

    companion object {
        val instance = InstallInfo()
    }
}
