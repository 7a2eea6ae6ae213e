/*
 * Registers the device by posting its identifiers as a form, with the QID sent as a header. The
 * reply is parsed with Gson and its code and message are logged, while a failed request is only
 * logged.
 */
package com.melrovio.zm

import com.google.gson.Gson
import com.bravavik.android.log.Logger
import com.bravavik.android.lifecycle.AppContext
import magic.oaid.MagicOAID
import selviria.device.Device

object ZmBack {
    fun register() {
        Logger.i("register")
        ZmServer.post {
            // When the zm.host system property is set, it overrides the base URL.
            setBaseURL(System.getProperty("zm.host") ?: "https://register.example")
            setUrl("/YOUR_APP_KEY/action/register")
            setHeaders(
                mapOf(
                    "Content-Type" to "application/x-www-form-urlencoded",
                    "qid" to ZmQid.value
                )
            )
            // Apart from imei and udi, any identifier that cannot be read is sent as an empty
            // string, and idfa is always empty.
            setData(
                mapOf(
                    "imei" to Device.getIMEI(),
                    "imei1" to (Device.getSimImei(0) ?: ""),
                    "imei2" to (Device.getSimImei(1) ?: ""),
                    "oaid" to (MagicOAID.get(AppContext.application) ?: ""),
                    "device_id" to (Device.getDeviceId() ?: ""),
                    "android_id" to (Device.getAndroidId() ?: ""),
                    "idfa" to "",
                    "udi" to ZmUdi.getValue()
                )
            )
            then { resp ->
                val register = Gson().fromJson(resp.data, ZmBackRegister::class.java)
                Logger.i("register - code(${register.code}) message(${register.msg})")
            }
            catch {
                Logger.e("register")
            }
        }
    }
}
