package com.melrovio.zm.http

import java.security.MessageDigest

object CryptoUtils {
    object HASH {
        /**
         * Lower-case hex of the MD5 digest.
         */
        fun md5(bytes: ByteArray): String =
            MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

        /**
         * Hashes the text's UTF-8 bytes, so the result does not depend on the platform charset.
         */
        fun md5(text: String): String = md5(text.toByteArray(Charsets.UTF_8))
    }
}
