package com.melrovio.zm

object ZmApi {
    /**
     * The system property zm.host, when set, points the app at another server (such as the
     * stand-in in stubs/).
     */
    val host: String
        get() = System.getProperty("zm.host") ?: "https://server.example"
    /**
     * Paths are relative to host and are joined with it by the HTTP layer.
     */
    const val token = "/common/refresh"
    const val uid = "/common/login/temp"
    const val ad = "/app/list"
}
