package com.melrovio.zm.http.okhttp

import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * POSTs through one OkHttp client and hands the answer to the request's then, or its error to
 * catch and catch_. The call runs on the calling thread.
 */
class KueOkHttp {
    companion object {
        /** Base of requests that set none; a HostInterceptor sends them to the real host. */
        const val DEFAULT_BASE_URL = "http://kue.invalid"
    }

    /**
     * A plain client with no interceptors until create() is called.
     */
    private var client = OkHttpClient()

    fun create(interceptors: List<Interceptor>) {
        // Replaces the client; interceptors run in list order for every later post.
        client = OkHttpClient.Builder().apply { interceptors.forEach { addInterceptor(it) } }.build()
    }

    fun post(init: RequestWrapper.() -> Unit): HttpResponse? {
        val wrapper = RequestWrapper().apply(init)
        return try {
            val request = Request.Builder().url(wrapper.baseURL + wrapper.url).post(wrapper.body())
            wrapper.headers.forEach { (name, value) -> request.header(name, value) }
            // Non-2xx answers become an IOException, so they reach catch and catch_, not then.
            val result = client.newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                HttpResponse(response.body()?.string().orEmpty())
            }
            // then runs inside the try: an exception it throws also reaches catch and catch_, and
            // post returns null.
            wrapper.thenCallback?.invoke(result)
            result
        } catch (e: Exception) {
            // Both error callbacks run, catch first.
            wrapper.catchCallback?.invoke(e)
            wrapper.anyCatchCallback?.invoke()
            null
        }
    }

    class RequestWrapper {
        internal var baseURL = DEFAULT_BASE_URL
        /**
         * The JVM names assignUrl and assignHeaders keep the property setters from clashing with
         * setUrl and setHeaders.
         */
        @set:JvmName("assignUrl")
        var url = ""
        @set:JvmName("assignHeaders")
        var headers: Map<String, String> = emptyMap()
        private var data: Map<String, String> = emptyMap()
        internal var thenCallback: ((HttpResponse) -> Unit)? = null
        internal var catchCallback: ((Throwable) -> Unit)? = null
        internal var anyCatchCallback: (() -> Unit)? = null

        fun setBaseURL(value: String) { baseURL = value }
        fun setUrl(value: String) { url = value }
        fun setHeaders(value: Map<String, String>) { headers = value }
        fun setData(value: Map<String, String>) { data = value }
        fun then(callback: (HttpResponse) -> Unit) { thenCallback = callback }
        fun catch(callback: (Throwable) -> Unit) { catchCallback = callback }
        fun catch_(callback: () -> Unit) { anyCatchCallback = callback }

        /** A form for a form content type, else the data as JSON. */
        internal fun body(): RequestBody {
            // A form only when Content-Type contains x-www-form-urlencoded; any other type, or
            // none, sends JSON.
            if (headers["Content-Type"]?.contains("x-www-form-urlencoded") == true) {
                return FormBody.Builder().apply { data.forEach { (name, value) -> add(name, value) } }.build()
            }
            return RequestBody.create(MediaType.get("application/json; charset=utf-8"), Gson().toJson(data))
        }
    }
}
