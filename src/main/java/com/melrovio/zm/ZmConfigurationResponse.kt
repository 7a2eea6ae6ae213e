/*
 * Holds the server's delay and period, which ZmConfiguration.update multiplies by 1000.
 */
package com.melrovio.zm

data class ZmConfigurationResponse(
    var errorCode: Int? = 0,
    var errorMessage: String? = "",
    val delay: Int,
    val period: Int
)
