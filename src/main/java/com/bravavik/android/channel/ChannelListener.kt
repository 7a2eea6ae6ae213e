package com.bravavik.android.channel

/**
 * Told by EventCenter of a channel change, a new UDI and a new risk (R) value.
 */
interface ChannelListener {
    /**
     * Every callback defaults to doing nothing, so a listener overrides only what it needs.
     */
    fun onUpdateChannel(oldChannel: String, newChannel: String) {}

    fun onUdiCreated(UDI: String) {}

    fun onRValueChanged(value: Float) {}
}
