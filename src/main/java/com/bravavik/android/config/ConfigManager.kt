package com.bravavik.android.config

import android.content.Context
import com.bravavik.android.log.Logger
import com.google.gson.Gson

class ConfigManager private constructor(private val context: Context) {

    /**
     * The settings shipped with the app, or null when they are missing or unreadable.
     */
    fun getConfig(): PushConfig? = try {
        // The file is read again on every call; Gson leaves fields the file lacks as null, even
        // ones typed non-null.
        context.assets.open(CONFIG_FILE).reader().use { Gson().fromJson(it, PushConfig::class.java) }
    } catch (e: Exception) {
        Logger.e("config - %s", e)
        null
    }

    companion object {
        private const val CONFIG_FILE = "push_config.json"

        /**
         * Each call makes a new instance that keeps only the application context, so passing an
         * activity does not hold it.
         */
        @JvmStatic
        fun getInstance(context: Context) = ConfigManager(context.applicationContext)
    }
}
