package com.melrovio.game

import com.bravavik.android.lifecycle.AppContext
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.json.JSONObject

/**
 * Sends an event to the game script, on the GL thread.
 */
object GameEvent {
    @JvmStatic
    fun emit(name: String, payload: Any?) {
        // E.g. emit("pay", 0, "ok") evaluates $gameEvent.emit("pay", {"code":0,"value":"ok"}).
        val script = String.format("\$gameEvent.emit(%s, %s)", JSONObject.quote(name), JSONObject.wrap(payload) ?: "null")
        // The script engine is driven on the GL thread only.
        AppContext.mainActivity.runOnGLThread { Cocos2dxJavascriptJavaBridge.evalString(script) }
    }

    @JvmStatic
    fun emit(name: String, code: Int, value: String) {
        emit(name, JSONObject().put("code", code).put("value", value))
    }
}
