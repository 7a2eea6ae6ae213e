package com.melrovio.app

enum class LaunchSource(val value: Int) {
    /**
     * Numbers differ from LaunchMethod: here User is 1 and Zm is 2.
     */
    Unknown(0), User(1), Zm(2)
}
