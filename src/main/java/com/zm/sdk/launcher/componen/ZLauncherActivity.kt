package com.zm.sdk.launcher.componen

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.bravavik.android.appsupport.ProtocolStore
import com.bravavik.android.protocol.ProtocolManager
import com.bravavik.android.utils.ResourceUtils
import com.melrovio.app.ProtocolAlertDialogue

/**
 * The launcher: once the user has accepted the agreements it goes straight on to jumpToMain();
 * before that it shows the consent layout handed to ProtocolManager.
 */
abstract class ZLauncherActivity : Activity() {

    abstract fun onCreateNew(savedInstanceState: Bundle?)

    abstract fun jumpToMain()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreateNew runs before the consent check, so it runs on every launch, accepted or not.
        onCreateNew(savedInstanceState)
        if (ProtocolStore.isAccepted(ProtocolStore.protocolKey)) {
            jumpToMain()
            return
        }
        // Without a layout there is no consent screen: the launcher goes on without storing
        // acceptance.
        val layout = ProtocolManager.protocolLayout ?: return jumpToMain()
        (layout.parent as? ViewGroup)?.removeView(layout)
        // A View can have only one parent; the shared layout may still sit in an earlier
        // launcher's view tree, so it is taken out just above.
        setContentView(layout)
        layout.bind("protocol_privacy") { ProtocolManager.listener?.onClickPrivacyAgreement() }
        layout.bind("protocol_user") { ProtocolManager.listener?.onClickUserAgreement() }
        layout.bind("protocol_agree") { agree() }
        layout.bind("protocol_decline") {
            ProtocolAlertDialogue.show(this) { dialogue, ok ->
                dialogue.dismiss()
                // Declining in the dialogue closes the launcher without storing acceptance.
                if (ok) agree() else finish()
            }
        }
    }

    private fun View.bind(name: String, onClick: () -> Unit) {
        // Ids are looked up by name; a view the layout does not contain gets no handler.
        findViewById<View>(ResourceUtils.getResId(context, "id", name))?.setOnClickListener { onClick() }
    }

    /**
     * Acceptance is stored before jumpToMain, so the next launch skips the screen.
     */
    private fun agree() {
        ProtocolStore.markAccepted(ProtocolStore.protocolKey)
        jumpToMain()
    }
}
