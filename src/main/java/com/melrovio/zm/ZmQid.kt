/*
 * Exposes the device QID, read anew from Device on each access.
 */
package com.melrovio.zm

import selviria.device.Device

object ZmQid {
    val value: String
        get () = Device.getQID()
}
