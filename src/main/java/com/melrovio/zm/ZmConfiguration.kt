/*
 * Keeps three long settings in the app's shared preferences: a delay, a refresh interval and the
 * time of the last refresh. Each property reads or writes preferences on every access, so values
 * last across restarts, and writes go through apply(). update() compares the saved timestamp with
 * the interval, asks the server for new values, converts them to milliseconds and stamps the
 * current time.
 */
package com.melrovio.zm

import com.bravavik.android.appsupport.AppFacade

import com.bravavik.android.log.Logger

object ZmConfiguration {
    private const val DELAY_KEY = "zm_configuration_delay"
    /**
     * In milliseconds, the same unit update() stores, so the default is 5 seconds.
     */
    private const val DELAY_DEFAULT = 5000L
    var delay: Long
        get(){
            val sp = AppFacade.getPrefs()
            return sp.getLong(DELAY_KEY, DELAY_DEFAULT)
        }
        set(value){
            val sp = AppFacade.getPrefs()
            with(sp.edit()){
                putLong(DELAY_KEY, value)
                apply()
            }
        }
    private const val INTERVAL_KEY = "zm_configuration_interval"
    /**
     * 1200000 ms is 20 minutes between server refreshes.
     */
    private const val INTERVAL_DEFAULT = 1200000L
    var interval: Long
        get(){
            val sp = AppFacade.getPrefs()
            return sp.getLong(INTERVAL_KEY, INTERVAL_DEFAULT)
        }
        set(value){
            val sp = AppFacade.getPrefs()
            with(sp.edit()){
                putLong(INTERVAL_KEY, value)
                apply()
            }
        }
    private const val TIMESTAMP_KEY = "zm_configuration_timestamp"
    /**
     * A zero timestamp makes timeout true on first use, because the current time minus 0 exceeds
     * any usual interval.
     */
    private const val TIMESTAMP_DEFAULT = 0L
    var timestamp: Long
        get(){
            val sp = AppFacade.getPrefs()
            return sp.getLong(TIMESTAMP_KEY, TIMESTAMP_DEFAULT)
        }
        set(value){
            val sp = AppFacade.getPrefs()
            with(sp.edit()){
                putLong(TIMESTAMP_KEY, value)
                apply()
            }
        }
    /**
     * Strict comparison: with timestamp 1000 and interval 1200000, now 1201000 gives false and
     * 1201001 gives true.
     */
    val timeout: Boolean
        get() = System.currentTimeMillis() - timestamp > interval
    // Refreshes delay and interval from the server once the stored values have expired;
    // the callback runs in every case.
    fun update(callback: (()->Unit)?) {
        if(timeout){
            Logger.i("update")
            ZmServer.post {
                url = "/common/get/delay"
                headers = mapOf("Content-Type" to "application/json")
                then { response ->
                    val errorCode = response.errorCode
                    // A missing error code counts as failure, so the timestamp stays old and the
                    // next update() call asks again.
                    if (errorCode == null || errorCode != 0) {
                        callback?.invoke()
                        return@then
                    }
                    val ret = response.get(ZmConfigurationResponse::class.java)
                    // The server values are multiplied by 1000, so a delay of 5 is stored as 5000
                    // ms.
                    delay = ret.delay * 1000L
                    timestamp = System.currentTimeMillis()
                    interval = ret.period * 1000L
                    callback?.invoke()
                }
                // A failed request also leaves all three stored values unchanged.
                catch_ {
                    callback?.invoke()
                }
            }
        }else {
            Logger.w("update")
            callback?.invoke()
        }
    }
}
