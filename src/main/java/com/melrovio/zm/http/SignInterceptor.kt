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
                    val authorizationStr = ZmServer.token
                    if (authorizationStr.isNotEmpty()) {
                        builder.header("Authorization", authorizationStr)
                    }
                    builder.header("User-Agent-Platform",System.getProperty("http.agent"))
                    builder.header("platform","android")
                    builder.header("ver",AppHelper.getVersionName())
                    builder.header("qid", Device.getQID())
                    builder.header("ClientUpdateTime",System.currentTimeMillis().toString())
                    builder.header("udi", Device.getUDI())
                    builder.header("udiNew", Device.getNewDeviceId())
                    builder.header("app-id", Device.getAppID())
                    builder.header("device-brand", URLEncoder.encode(AppHelper.getBrand(), "UTF-8"))
                    builder.header("Content-Encoding", "gzip")

                    val modifyRequest = builder.build()

                    if (modifyRequest != null) {

                        val urlBuilder: HttpUrl = modifyRequest.url()
                        val queryString = urlBuilder.encodedQuery()
                        val newBuilder = modifyRequest.url().newBuilder()
                        val nameSet = modifyRequest.url().queryParameterNames()
                        for (name in nameSet) {
                            newBuilder.removeAllQueryParameters(name)
                        }
                        val headSign: String
                        val qidAndUdi: String = newBuilder.build().toString()
                        if ("POST" == modifyRequest.method()) {
                            val buffer = Buffer()
                            modifyRequest.body()?.writeTo(buffer)
                            //POST方式使用
                            headSign = genericPostSign(qidAndUdi, buffer)
                        } else {
                            //GET方式使用
                            headSign = genericGetSign(qidAndUdi, queryString)
                        }

                        //GET传递
                        val urlBuilderReq = urlBuilder.newBuilder()
                        if (headSign.isNotEmpty()) {
                            urlBuilderReq.addQueryParameter("sign", headSign)
                        }
                        val url = urlBuilderReq.build()
                        val newRequest: Request = modifyRequest.newBuilder().url(url).build()
                        response = chain.proceed(newRequest)

                    }
                }
            }
        }
        return response ?: return Response.Builder().build()
    }

    private fun genericGetSign(paramAndHeadString: String?, queryString: String?): String {
        var finalStr = ""
        try {
            var sign1 = ""
            if (!paramAndHeadString.isNullOrEmpty()) {
                sign1 = md5(paramAndHeadString)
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

    private fun genericPostSign(paramAndHeadString: String?, body: Buffer): String {
        var finalStr = ""
        try {
            var sign1 = ""
            if (!paramAndHeadString.isNullOrEmpty()) {
                sign1 = md5(paramAndHeadString)
            }
            val sign2 = md5(body.readByteArray())
            val signall = sign1 + sign2

            var signallLength = signall.length
            if (signallLength > 0) {
                sign1 = md5(signall)
                finalStr = sign1
            }

        } catch (e: Exception) {
        } finally {
            body.close()
        }
        return finalStr
    }
}
