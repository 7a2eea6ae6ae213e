package com.melrovio.app

enum class LaunchState(val value: Int) {
    /**
     * There is no zero entry; values start at 1.
     */
    Cold(1), Hot(2)
}
