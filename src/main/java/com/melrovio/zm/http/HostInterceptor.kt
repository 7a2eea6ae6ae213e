package com.melrovio.zm.http

import com.melrovio.zm.ZmApi
import com.melrovio.zm.http.okhttp.KueOkHttp
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends requests made without a base URL to ZmApi.host; with overrideAll, every request.
 */
class HostInterceptor(private val overrideAll: Boolean) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url()
        // Requests that set their own base URL pass untouched unless overrideAll is on.
        if (!overrideAll && url.host() != HttpUrl.get(KueOkHttp.DEFAULT_BASE_URL).host()) {
            return chain.proceed(request)
        }
        val host = HttpUrl.get(ZmApi.host)
        val newUrl = url.newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build()
        return chain.proceed(request.newBuilder().url(newUrl).build())
    }
}
