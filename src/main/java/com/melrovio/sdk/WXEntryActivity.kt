/*
 * Receives results from the WeChat SDK. onCreate passes the launching intent to Wx.api, which
 * calls back onReq or onResp. A login response goes on to Wx.onLogin, and every response closes
 * the activity.
 */
package com.melrovio.sdk

import android.app.Activity
import android.os.Bundle
import com.bravavik.android.log.Logger
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		Logger.i("onCreate")
		Wx.api.handleIntent(intent, this)
	}

	override fun onReq(req: BaseReq) {
		Logger.i("onReq")
	}

	override fun onResp(resp: BaseResp) {
		Logger.i("onResp")
		if (resp is SendAuth.Resp) {
			Wx.onLogin(resp)
		}
		finish()
	}
}
