package com.bravavik.android.event

import com.bravavik.android.config.PushConfig
import com.bravavik.android.model.ReportData
import com.bravavik.android.task.TaskQueue
import com.melrovio.zm.ZmServer
import org.json.JSONObject

/**
 * Asks the server, at the settings' request path, for the report data of an event.
 */
object EventSender {
    interface Listener {
        fun onResult(data: ReportData?)
    }

    @JvmStatic
    fun request(config: PushConfig, channel: String?, value: String?, action: String?, listener: Listener) {
        // Runs on the single task thread because the post blocks its thread, so the caller is
        // never held up.
        TaskQueue.getInstance().execute {
            ZmServer.post {
                url = config.requestPath
                headers = mapOf("Content-Type" to "application/json")
                setData(mapOf("channel" to channel.orEmpty(), "value" to value.orEmpty(), "action" to action.orEmpty()))
                // A body that is not a JSON object throws here, lands in catch_ and gives the
                // listener null; a body without extra gives ReportData with null extra.
                then { response -> listener.onResult(ReportData(JSONObject(response.data).optJSONObject("extra"))) }
                catch_ { listener.onResult(null) }
            }
        }
    }
}
