/*
 * Fetches a ZM user id from the server, stores it in shared preferences and announces the outcome
 * through GameEvent "zm:login".
 */
package com.melrovio.zm

import com.bravavik.android.log.Logger
import com.bravavik.android.appsupport.AppFacade
import com.melrovio.game.GameEvent

/**
 * ZM 编号
 */
internal object ZmUid {
    private const val KEY: String = "zm_uid"
    private const val DEFAULT: String = "0"

    fun getValue(): String {
        // Returns "0" when nothing has been stored yet.
        return AppFacade.getPrefs().getString(KEY, DEFAULT) ?: DEFAULT
    }

    fun onLogin(value: String) {
        Logger.i("onLogin - $value")

        setValue(value)

        GameEvent.emit("zm:login", 200, value)
    }

    fun login() {
        Logger.i("login zmUid")
        ZmServer.post {
            setBaseURL(ZmApi.host)
            setUrl(ZmApi.uid)
            then { response ->
                Logger.i("login - code(${response.getErrorCode()}) message(${response.getErrorMessage()})")
                // Code 0 parses the id, stores it and emits 200. Any other code emits 310002, and
                // an exception in the request emits 401.
                when (response.getErrorCode()) {
                    0 -> {
                        val data = response.get(ZmUidLogin::class.java)
                        onLogin(data.id.toString())
                    }
                    else -> {
                        GameEvent.emit("zm:login", 310002)
                    }
                }
            }
            catch { e ->
                Logger.e("login error - %s", e)
                GameEvent.emit("zm:login", 401)
            }
        }
    }

    fun setValue(value: String) {
        val pref = AppFacade.getPrefs()
        val editor = pref.edit()
        editor.putString(KEY, value)
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // getValue sees the new id immediately.
        editor.apply()
    }
}
