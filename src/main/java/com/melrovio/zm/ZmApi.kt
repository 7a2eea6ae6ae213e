package com.melrovio.zm

object ZmApi {
    val host: String
        get() = "https://server.example"
    /**
     * Paths are relative to host and are joined with it by the HTTP layer.
     */
    const val token = "/common/refresh"
    const val uid = "/common/login/temp"
    const val ad = "/app/list"
}
