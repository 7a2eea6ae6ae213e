package com.bravavik.android.model

import org.json.JSONObject

/**
 * What the server gives for an event: fields to merge into its report.
 */
class ReportData(@JvmField val extra: JSONObject?)
