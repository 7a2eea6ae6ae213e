/*
 * Holds the shared HTTP client and the server token. The token lives in the app preferences and
 * reads as an empty string when it is unset. initialize installs the interceptors, and post sends
 * requests through the same client.
 */
package com.melrovio.zm

import androidx.core.content.edit
import com.bravavik.android.log.Logger
import com.bravavik.android.lifecycle.AppContext
import com.bravavik.android.appsupport.AppFacade
import com.melrovio.zm.http.AcTokenInterceptor
import com.melrovio.zm.http.HostInterceptor
import com.melrovio.zm.http.RetryInterceptor
import com.melrovio.zm.http.SignInterceptor
import com.melrovio.zm.http.okhttp.HttpResponse
import com.melrovio.zm.http.okhttp.KueOkHttp
import okhttp3.Interceptor

object ZmServer {
    private const val TOKEN_KEY = "zm_server_token"
    private const val TOKEN_DEFAULT = ""

    val token: String
        get() {
            return AppFacade.getPrefs().getString(TOKEN_KEY, TOKEN_DEFAULT).orEmpty()
        }

    /**
     * Built on first use and shared by initialize and post.
     */
    val kue: KueOkHttp by lazy {
        KueOkHttp()
    }

    fun initialize() {
        Logger.i("initialize")
        // Interceptors are listed in this order, and the retry interceptor gets a 1000 ms interval
        // and an execution count of 2.
        kue.create(
            interceptors = listOf<Interceptor>(
                HostInterceptor(false),
                SignInterceptor(),
                RetryInterceptor.Builder().retryInterval(1000L).executionCount(2).build(AppContext.application),
                AcTokenInterceptor()
            )
        )
    }

    fun post(init: KueOkHttp.RequestWrapper.() -> Unit): HttpResponse? {
        return kue.post(init)
    }

    fun setToken(value: String) {
        // The core-ktx edit applies the change asynchronously by default.
        AppFacade.getPrefs().edit {
            putString(TOKEN_KEY, value)
        }
    }
}
