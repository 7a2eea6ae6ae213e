/*
 * Adds the stored token and client/device headers to each outgoing request, then appends a "sign"
 * query parameter computed from the URL and payload. The signing step first strips every query
 * parameter to get a bare URL. It hashes that bare URL with md5, then hashes either the original
 * encoded query (non-POST) or the body bytes (POST), and finally hashes the two hex strings joined
 * together. The headers are set before signing but take no part in the signature.
 */
package com.melrovio.zm.http

import com.melrovio.zm.ZmServer
import com.melrovio.zm.http.CryptoUtils.HASH.md5
import java.io.IOException
import java.net.URLEncoder
import selviria.device.AppHelper
import selviria.device.Device
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class SignInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        var response: Response? = null
        if (null != chain) {
            val request = chain.request()
            if (null != request) {
                val builder = request.newBuilder()
                if (null != builder) {
                    val token = ZmServer.token
                    // When the stored token is empty, any Authorization header already on the
                    // request is left as it is.
                    if (token.isNotEmpty()) {
                        builder.header("Authorization", token)
                    }
                    builder.header("User-Agent-Platform",System.getProperty("http.agent"))
                    builder.header("platform","android")
                    builder.header("ver",AppHelper.getVersionName())
                    builder.header("qid", Device.getQID())
                    // A fresh millisecond timestamp is set on every request.
                    builder.header("ClientUpdateTime",System.currentTimeMillis().toString())
                    builder.header("udi", Device.getUDI())
                    builder.header("udiNew", Device.getNewDeviceId())
                    builder.header("app-id", Device.getAppID())
                    // The brand is URL-encoded because OkHttp only accepts header values made of
                    // printable ASCII.
                    builder.header("device-brand", URLEncoder.encode(AppHelper.getBrand(), "UTF-8"))
                    builder.header("Content-Encoding", "gzip")

                    val modifyRequest = builder.build()

                    if (modifyRequest != null) {

                        val requestUrl: HttpUrl = modifyRequest.url()
                        // Null when the URL has no query, and in that case the GET signature
                        // hashes only the bare URL.
                        val queryString = requestUrl.encodedQuery()
                        val bareUrlBuilder = requestUrl.newBuilder()
                        val nameSet = requestUrl.queryParameterNames()
                        // Removing each parameter name leaves the scheme, host and path, which
                        // form the URL part of the signature.
                        for (name in nameSet) {
                            bareUrlBuilder.removeAllQueryParameters(name)
                        }
                        val headSign: String
                        val bareUrl: String = bareUrlBuilder.build().toString()
                        // Only POST hashes the body; every other method, including PUT, hashes the
                        // query string instead.
                        if ("POST" == modifyRequest.method()) {
                            val buffer = Buffer()
                            modifyRequest.body()?.writeTo(buffer)
                            //POST方式使用
                            headSign = genericPostSign(bareUrl, buffer)
                        } else {
                            //GET方式使用
                            headSign = genericGetSign(bareUrl, queryString)
                        }

                        //GET传递
                        val signedUrlBuilder = requestUrl.newBuilder()
                        // An empty signature means both inputs were empty or hashing threw, and
                        // then no sign parameter is added.
                        if (headSign.isNotEmpty()) {
                            // The sign is added to the original URL with its query intact, after
                            // computing, so it is never part of its own input.
                            signedUrlBuilder.addQueryParameter("sign", headSign)
                        }
                        val url = signedUrlBuilder.build()
                        val newRequest: Request = modifyRequest.newBuilder().url(url).build()
                        response = chain.proceed(newRequest)

                    }
                }
            }
        }
        return response ?: return Response.Builder().build()
    }

    /**
     * Computes md5(md5(bareUrl) + md5(query)), leaving out any part whose input is empty; for
     * example, with no query the result is md5(md5(bareUrl)).
     */
    private fun genericGetSign(bareUrl: String?, queryString: String?): String {
        var finalStr = ""
        try {
            var sign1 = ""
            if (!bareUrl.isNullOrEmpty()) {
                sign1 = md5(bareUrl)
            }
            var sign2 = ""
            if (!queryString.isNullOrEmpty()) {
                sign2 = md5(queryString)
            }
            val signall = sign1 + sign2
            val signallLength = signall.length
            if (signallLength > 0) {
                sign1 = md5(signall)
                finalStr = sign1
            }
        } catch (e: Exception) {
        }
        return finalStr
    }

    private fun genericPostSign(bareUrl: String?, body: Buffer): String {
        var finalStr = ""
        try {
            var sign1 = ""
            if (!bareUrl.isNullOrEmpty()) {
                sign1 = md5(bareUrl)
            }
            // Reading the byte array drains the copy buffer, and the body is hashed even when it
            // is empty, unlike the GET query.
            val sign2 = md5(body.readByteArray())
            val signall = sign1 + sign2

            var signallLength = signall.length
            if (signallLength > 0) {
                sign1 = md5(signall)
                finalStr = sign1
            }

        } catch (e: Exception) {
        } finally {
            // Only the local copy is closed here, because the request body was just written into
            // it.
            body.close()
        }
        return finalStr
    }
}
