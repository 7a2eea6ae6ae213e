/*
 * Treats the device identifier as absent when the UDI is empty or the device creation time is
 * missing or empty.
 */
package com.melrovio.zm

import com.bravavik.android.lifecycle.AppContext
import selviria.device.Device
import selviria.device.model.DeviceModel

internal object ZmUdi {
    val none: Boolean
        get() = Device.getUDI().isEmpty() || DeviceModel.getCreateTime(AppContext.application).isNullOrEmpty()
    val have: Boolean
        get() = !none

    fun getValue(): String {
        return Device.getUDI()
    }
}
