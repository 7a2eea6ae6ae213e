package com.melrovio.zm

/**
 * Holds only the numeric id, as a Long, so ids beyond the Int range fit.
 */
data class ZmUidLogin(val id: Long)
