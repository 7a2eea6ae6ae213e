package com.bravavik.android.config

/**
 * The plugin's settings (assets/push_config.json): the broadcasts it listens to, the extras it
 * reads from them, and the server paths it asks and reports to.
 */
data class PushConfig(
    val settingId: String,
    val networkMode: Int,
    val actions: List<String>?,
    val requestIdKey: String,
    val dataKey: String,
    val triggerTypeKey: String,
    val channelKey: String,
    val actionKey: String,
    val valueKey: String,
    val sceneKey: String,
    val requestPath: String,
    val uploadPath: String
)
