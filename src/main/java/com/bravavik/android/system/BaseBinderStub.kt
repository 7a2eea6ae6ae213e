/*
 * Gives subclasses of the remote-service binder stub an accessor for their IBinder.
 */
package com.bravavik.android.system

import android.os.IBinder
import com.bravavik.android.remote.IRemoteService.BinderStub

abstract class BaseBinderStub : BinderStub() {

    fun getBinder(): IBinder {
        return asBinder()
    }
}
