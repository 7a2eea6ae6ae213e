/*
 * Starts device launch handling with a callback that supplies the first install time, the
 * first-launch flag and the UDI, together with the protocol acceptance state.
 */
package com.melrovio.zm

import com.bravavik.android.install.InstallInfo
import com.bravavik.android.log.Logger
import com.bravavik.android.appsupport.LaunchTracker
import com.bravavik.android.appsupport.ProtocolStore
import selviria.device.Device
import selviria.device.DeviceRepository

object ZmDevice {
    fun startOnLaunch() {
        Logger.i("startOnLaunch")
        // Protocol acceptance is read once, at this call, while the callback values are read
        // whenever the repository asks for them.
        DeviceRepository.startAppLauncher(object : DeviceRepository.CallBackImpl {
            override fun getFirstTime(): Long {
                return InstallInfo.instance.firstTime()
            }

            override fun getPull(): Int {
                return LaunchTracker.firstLaunchFlag
            }

            override fun getUdi(): String {
                return Device.getUDI()
            }

        }, ProtocolStore.isAccepted(ProtocolStore.protocolKey))
    }
}
