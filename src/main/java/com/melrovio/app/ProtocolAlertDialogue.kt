/*
 * Builds a centred, full-width confirm/cancel dialogue that the back key and outside taps cannot
 * dismiss. Its two buttons report the choice to callback along with the dialogue itself.
 */
package com.melrovio.app

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.zm.game.mhels.R

class ProtocolAlertDialogue(context: Context, themeResId: Int) : Dialog(context, themeResId) {
	var callback: ((dialogue: ProtocolAlertDialogue, ok: Boolean) -> Unit)? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Fill the screen width
		setContentView(R.layout.protocol_alert_dialogue)
		setCancelable(false)
		setCanceledOnTouchOutside(false)
		window?.setLayout(MATCH_PARENT, WRAP_CONTENT)

		window?.setGravity(Gravity.CENTER)

		// Neither button dismisses the dialogue. The callback receives the dialogue so it can
		// close it, and with a null callback the buttons do nothing.
		findViewById<View>(R.id.confirm).setOnClickListener {
			callback?.invoke(this, true)
		}

		findViewById<View>(R.id.cancel).setOnClickListener {
			callback?.invoke(this, false)
		}
	}

	companion object {
		fun show(context: Context, callback: ((dialogue: ProtocolAlertDialogue, ok: Boolean) -> Unit)?): ProtocolAlertDialogue {
			return ProtocolAlertDialogue(context, R.style.protocol_dialogue).apply {
				this.callback = callback
				show()
			}
		}
	}
}
