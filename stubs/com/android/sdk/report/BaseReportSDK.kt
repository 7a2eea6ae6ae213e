// Stand-in for the report SDK (a tracking service, not part of this build): it logs and keeps, in
// order, each event it is given.
package com.android.sdk.report

import com.bravavik.android.log.Logger
import java.util.Collections

object BaseReportSDK {
    data class Event(val kind: String, val category: String, val name: String, val payload: List<String>)

    val events: MutableList<Event> = Collections.synchronizedList(mutableListOf())

    @JvmStatic
    fun onEvent(category: String, name: String, payload: List<String>) = keep("event", category, name, payload)

    @JvmStatic
    fun onOneEvent(category: String, name: String, payload: List<String>) = keep("one", category, name, payload)

    @JvmStatic
    fun onBhOneEvent(name: String, payload: List<String>) = keep("bh", "", name, payload)

    private fun keep(kind: String, category: String, name: String, payload: List<String>) {
        Logger.i("report %s %s/%s %s", kind, category, name, payload)
        events.add(Event(kind, category, name, payload))
    }
}
