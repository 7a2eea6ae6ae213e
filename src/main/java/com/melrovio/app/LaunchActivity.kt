/*
 * Launcher screen built on ZLauncherActivity. onCreateNew routes the privacy and user agreement
 * links to ProtocolActivity, gives ProtocolManager a custom agreement layout and records the
 * launch. When the base class calls jumpToMain, it reports to ZmTrace, starts GameActivity and
 * finishes itself so back navigation does not return here.
 */
package com.melrovio.app

import android.content.Intent
import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintLayout

import com.bravavik.android.agreement.AgreementClickListener
import com.bravavik.android.appsupport.LaunchTracker
import com.bravavik.android.log.Logger
import com.bravavik.android.protocol.ProtocolManager
import com.bravavik.android.utils.ResourceUtils
import com.melrovio.zm.ZmTrace
import com.zm.sdk.launcher.componen.ZLauncherActivity

class LaunchActivity : ZLauncherActivity() {
    override fun onCreateNew(savedInstanceState: Bundle?) {
        // Each agreement click opens ProtocolActivity with that agreement's own page address.
        ProtocolManager.setListener(object : AgreementClickListener {
            override fun onClickPrivacyAgreement() {
                Logger.i("onClickPrivacyAgreement")
                ProtocolActivity.launch(
                    this@LaunchActivity,
                    "http://static.example/agreements/secret.html"
                )
            }

            override fun onClickUserAgreement() {
                Logger.i("onClickUserAgreement")
                ProtocolActivity.launch(
                    this@LaunchActivity,
                    "http://static.example/agreements/user.html"
                )
            }
        })
        // Layout and id are resolved by name at runtime through ResourceUtils rather than through R.
        var layout = layoutInflater.inflate(ResourceUtils.getResId(baseContext, "layout", "app_protocol"), null)
        // The layout is inflated without a parent, and only its root_view is handed to
        // ProtocolManager.
        var coreLayout: ConstraintLayout = layout.findViewById(ResourceUtils.getResId(baseContext, "id", "root_view"))
        ProtocolManager.setUseCustomLayout(true)
        ProtocolManager.setProtocolLayout(coreLayout)
        LaunchTracker.onUserLaunch()
    }

    override fun jumpToMain() {
        ZmTrace.onAlive()
        startActivity(Intent(this, GameActivity::class.java))
        this.finish()
    }

}
