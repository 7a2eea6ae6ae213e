package com.zm.sdk.launcher.events

import com.bravavik.android.channel.ChannelListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the ChannelListeners and tells each of them of a new UDI and of risk-value changes.
 */
object EventCenter {
    /**
     * Copy-on-write, so a listener may register or unregister from inside a callback; a dispatch
     * sees the list as it was when it began.
     */
    private val listeners = CopyOnWriteArrayList<ChannelListener>()

    fun register(listener: ChannelListener) {
        // Registering the same listener twice has no effect.
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: ChannelListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun dispatchUdi(udi: String) {
        listeners.forEach { it.onUdiCreated(udi) }
    }

    @JvmStatic
    fun dispatchRValue(value: Float) {
        listeners.forEach { it.onRValueChanged(value) }
    }
}
