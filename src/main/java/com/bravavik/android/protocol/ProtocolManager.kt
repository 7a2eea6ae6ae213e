package com.bravavik.android.protocol

import android.view.ViewGroup
import com.bravavik.android.agreement.AgreementClickListener

/**
 * What the launcher's consent screen shows (a custom layout, when one is used) and who hears the
 * agreement links.
 */
object ProtocolManager {
    var listener: AgreementClickListener? = null
        private set
    var useCustomLayout = false
        private set
    /**
     * Kept statically; ZLauncherActivity takes it out of any previous parent before showing it.
     */
    var protocolLayout: ViewGroup? = null
        private set

    fun setListener(listener: AgreementClickListener) { this.listener = listener }
    fun setUseCustomLayout(use: Boolean) { useCustomLayout = use }
    fun setProtocolLayout(layout: ViewGroup) { protocolLayout = layout }
}
