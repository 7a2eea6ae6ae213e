/*
 * Sends analytics events to BaseReportSDK and does nothing unless DetectionEntry reports that it
 * is enabled. The record helpers build a parameter list of value, custom code and extras, then
 * send it with an empty category through onOneEvent.
 */
package com.bravavik.android.report

import com.android.sdk.report.BaseReportSDK
import com.geek.detection.DetectionEntry

object Report {

    fun recordValue(value: Float, eventName: String, custom: Int, vararg extra: String) {
        if (!DetectionEntry.isEnabled()) return
        try {
            // Example: value 1.5, custom 2 and extras a and b give the list 1.5, 2, a, b.
            val params = arrayListOf(value.toString(), custom.toString())
            params.addAll(extra)
            onOneEvent("", eventName, params)
        } catch (e: Throwable) {
            // reporting failures are ignored
        }
    }

    fun recordDefault(eventName: String, custom: Int, vararg extra: String) {
        if (!DetectionEntry.isEnabled()) return
        // Takes the value from DetectionEntry.currentValue; recordValue repeats the enabled check.
        recordValue(DetectionEntry.currentValue(), eventName, custom, *extra)
    }

    fun onEvent(eventCategoryID: String, eventID: String, params: List<String>) {
        if (!DetectionEntry.isEnabled()) return
        BaseReportSDK.onEvent(eventCategoryID, eventID, params)
    }

    fun onEventVararg(eventCategoryID: String, eventID: String, vararg params: String) {
        if (!DetectionEntry.isEnabled()) return
        // The vararg forms only convert their arguments to a list and delegate.
        onEvent(eventCategoryID, eventID, params.toList())
    }

    fun onOneEvent(eventCategoryID: String, eventID: String, params: List<String>) {
        if (!DetectionEntry.isEnabled()) return
        BaseReportSDK.onOneEvent(eventCategoryID, eventID, params)
    }

    fun onOneEventVararg(eventCategoryID: String, eventID: String, vararg params: String) {
        if (!DetectionEntry.isEnabled()) return
        onOneEvent(eventCategoryID, eventID, params.toList())
    }
}
