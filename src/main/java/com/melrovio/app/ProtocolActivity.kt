/*
 * Shows a web page on its own screen: launch passes the address under the "url" extra, and
 * onCreate reads it back and loads it into the WebView. The back key, any other key or the
 * toolbar's navigation icon closes the screen.
 */
package com.melrovio.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zm.game.mhels.R

class ProtocolActivity : AppCompatActivity() {
	lateinit var url: String
	lateinit var content: WebView
	lateinit var toolbar: Toolbar

	override fun onBackPressed() {
		finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.protocol_activity)

		url = intent.getStringExtra("url")
		content = findViewById(R.id.content)
		content.loadUrl(url)
		content.webViewClient = ProtocolWebViewClient()

		toolbar = findViewById(R.id.toolbar)
		toolbar.setNavigationOnClickListener { finish() }
	}

	/**
	 * Every key press ends the activity, not only back, and returning true marks the event as
	 * handled.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		finish()
		return true
	}

	companion object {
		fun launch(activity: Activity, url: String) {
			val intent = Intent(activity, ProtocolActivity::class.java)
			intent.putExtra("url", url)
			activity.startActivity(intent)
		}
	}
}
