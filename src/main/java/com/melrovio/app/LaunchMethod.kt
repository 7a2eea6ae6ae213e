package com.melrovio.app

enum class LaunchMethod(val value: Int) {
    /**
     * value is the number stored or sent; Unknown is 0 though it is listed last.
     */
    Pull(1), User(2), Unknown(0)
}
