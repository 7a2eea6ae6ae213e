package com.bravavik.android.upload

import com.bravavik.android.config.ConfigManager
import com.bravavik.android.lifecycle.AppContext
import com.bravavik.android.log.Logger
import com.melrovio.zm.ZmServer
import org.json.JSONObject

/**
 * Posts a report to the server, at the settings' upload path.
 */
class EventUploader private constructor() {
    fun upload(channel: String?, requestId: JSONObject, report: JSONObject) {
        // Settings are read from assets on each upload; without them the report is dropped without
        // a log.
        val config = ConfigManager.getInstance(AppContext.application).getConfig() ?: return
        // The post blocks the calling thread, and Android refuses network work on the main thread.
        ZmServer.post {
            url = config.uploadPath
            headers = mapOf("Content-Type" to "application/json")
            // requestId and report go as JSON strings inside the JSON body, not as nested objects.
            setData(mapOf("channel" to channel.orEmpty(), "request_id" to requestId.toString(), "report" to report.toString()))
            catch { e -> Logger.e("upload - %s", e) }
        }
    }

    companion object {
        private val instance = EventUploader()

        @JvmStatic
        fun getInstance() = instance
    }
}
