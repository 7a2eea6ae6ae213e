/*
 * Builds Retrofit service proxies on one lazily created OkHttpClient, which subclasses configure
 * through two hooks. On first use, an OkHttpClient.Builder is wrapped by RetrofitUrlManager and
 * then passed to setHttpClientBuilder. Each getApi call builds a new Retrofit with its base URL on
 * that shared client, runs it through setRetrofitBuilder, then creates the service.
 */
package com.bravavik.android.network

import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * 功能: Retrofit2 客户端基类
 */
abstract class BaseRetrofitClient {

    lateinit var syncOkHttpClient: OkHttpClient

    private val okHttpClient: OkHttpClient
        get() {
            // The client is built only on first access, and later calls reuse it; if
            // syncOkHttpClient was assigned from outside beforehand, that instance is used as is.
            if (!::syncOkHttpClient.isInitialized) {
                val builder =
                    RetrofitUrlManager.getInstance()
                        .with(OkHttpClient.Builder())
                syncOkHttpClient = setHttpClientBuilder(builder).build()
            }
            return syncOkHttpClient
        }

    fun <T> getApi(serviceClass: Class<T>, baseUrl: String): T {
        val builder =
            Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient)
        return setRetrofitBuilder(builder).build().create(serviceClass)
    }

    /**
     * 设置OkHttpClient
     *
     * @param builder OkHttpClient.Builder
     * @return OkHttpClient.Builder
     */
    abstract fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder

    /**
     * 设置Retrofit
     *
     * @param builder Retrofit.Builder
     * @return Retrofit.Builder
     */
    abstract fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder

}
