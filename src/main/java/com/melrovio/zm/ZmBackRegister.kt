package com.melrovio.zm

/**
 * A result code with a message that may be absent.
 */
data class ZmBackRegister(val code: Int, val msg: String?)
