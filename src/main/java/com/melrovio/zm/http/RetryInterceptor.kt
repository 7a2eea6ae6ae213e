package com.melrovio.zm.http

import android.content.Context
import com.bravavik.android.event.NetUtils
import com.bravavik.android.log.Logger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Tries a request up to executionCount times, retryInterval ms apart, while a network is up.
 */
class RetryInterceptor private constructor(
    private val context: Context,
    private val retryInterval: Long,
    private val executionCount: Int
) : Interceptor {

    /**
     * Only an IOException is retried; an HTTP error code comes back as a response and is returned
     * at once.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        var attempt = 1
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: IOException) {
                // With executionCount 3, attempts 1, 2 and 3 run and the third failure is thrown;
                // with no network the first failure is thrown.
                if (attempt >= executionCount || !NetUtils.isConnected(context)) throw e
                Logger.w("retry %d - %s", attempt, e)
                // The sleep holds the call's thread, so the wait totals up to (executionCount - 1)
                // × retryInterval, 2 s by default.
                attempt++
                Thread.sleep(retryInterval)
            }
        }
    }

    /**
     * Defaults are 3 attempts, 1000 ms apart.
     */
    class Builder {
        private var retryInterval = 1000L
        private var executionCount = 3

        fun retryInterval(value: Long) = apply { retryInterval = value }
        fun executionCount(value: Int) = apply { executionCount = value }
        fun build(context: Context) = RetryInterceptor(context, retryInterval, executionCount)
    }
}
