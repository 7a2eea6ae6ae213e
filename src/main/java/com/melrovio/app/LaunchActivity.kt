package com.melrovio.app

import android.content.Intent
import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintLayout

import com.bravavik.android.agreement.AgreementClickListener
import com.bravavik.android.appsupport.LaunchTracker
import com.bravavik.android.log.Logger
import com.bravavik.android.protocol.ProtocolManager
import com.melrovio.util.ResUtils
import com.melrovio.zm.ZmTrace
import com.zm.sdk.launcher.componen.ZLauncherActivity

class LaunchActivity : ZLauncherActivity() {
    override fun onCreateNew(savedInstanceState: Bundle?) {
        // Both agreement links open through ProtocolActivity with this activity as the context.
        val protocolManager = ProtocolManager
        protocolManager.setListener(object : AgreementClickListener {
            override fun onClickPrivacyAgreement() {
                Logger.i("onClickPrivacyAgreement")
                ProtocolActivity.arrange(
                    this@LaunchActivity,
                    "http://static.example/agreements/secret.html"
                )
            }

            override fun onClickUserAgreement() {
                Logger.i("onClickUserAgreement")
                ProtocolActivity.arrange(
                    this@LaunchActivity,
                    "http://static.example/agreements/user.html"
                )
            }
        })
        // Layout and id are resolved by name at runtime through ResUtils rather than through R.
        var layout = layoutInflater.inflate(ResUtils.getLayoutRes(baseContext, "app_protocol"), null)
        var coreLayout: ConstraintLayout = layout.findViewById(ResUtils.getIdRes(baseContext, "root_view"))
        // The custom-layout flag is set before the protocol layout is handed over.
        protocolManager.setUseCustomLayout(true)
        protocolManager.setProtocolLayout(coreLayout)
        LaunchTracker.onUserLaunch()
    }

    override fun jumpToMain() {
        ZmTrace.onAlive()
        // Launch finishes itself so the game activity becomes the task root that
        // GameActivity.onCreate checks for.
        startActivity(Intent(this, GameActivity::class.java))
        this.finish()
    }

}
