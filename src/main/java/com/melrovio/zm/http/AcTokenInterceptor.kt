/*
 * Reads every response as it comes back and keeps the session token up to date in ZmServer. After
 * the chain proceeds, a successful response with a non-blank Authorization header replaces the
 * stored token unless its TokenIsExp header is 1. A successful response with no new token, sent
 * for a request that carried one, has its body and its request's query or plaintext POST body read
 * instead. Body reading goes through getResponseBody and isPlaintext, which decode from buffered
 * copies rather than the live response stream.
 */
package com.melrovio.zm.http

import com.melrovio.zm.ZmApi
import com.melrovio.zm.ZmServer
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.GzipSource

class AcTokenInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        var response: Response? = null
        if (null != chain) {
            response = chain.proceed(chain.request())

            //检查 token 是否有为空的清空做特殊处理
            val requestToken = chain.request().header("Authorization")

            val encodePath = chain.request()?.url()?.encodedPath()
            val isWhiteList: Boolean = if (encodePath != null) {
                encodePath.contains(ZmApi.token)
            } else {
                false
            }
            //成功了 保存token
            if (response.isSuccessful) {
                val newToken = response.header("Authorization")?.trim()
                // Header values are parsed with toInt, and a missing header stays null because of
                // the safe call.
                val tokenIsReal = response.header("TokenIsReal")?.let { toInt(it) }
                val tokenIsExp = response.header("TokenIsExp")?.let { toInt(it) }
                if (!newToken.isNullOrEmpty()) {
                    // The token is stored when TokenIsExp is absent or anything but 1; for
                    // example, "0" stores the token and "1" skips it.
                    if (null == tokenIsExp || tokenIsExp != 1) {
                        // Locking on this interceptor instance means concurrent calls through the
                        // same instance update ZmServer one at a time.
                        synchronized(this@AcTokenInterceptor) {
                            ZmServer.setToken(newToken)
                        }
                    }
                } else if (!requestToken.isNullOrEmpty()) {
                    //app/list 的请求不读取响应体
                    if (encodePath == null || !encodePath.contains(ZmApi.ad)) {
                        val responseBody = getResponseBody(response)
                    }
                    val request: Request? = chain.request()
                    val methodType = (request?.method() ?: "方法未知")
                    when (methodType) {
                        "GET" -> //读取Url的参数
                        {
                            val encodedQuery = chain.request().url().encodedQuery()
                        }

                        "POST" -> {
                            val requestBuffer = Buffer()
                            chain.request().body()?.writeTo(requestBuffer)
                            // The charset defaults to UTF-8 and is only replaced when the body's
                            // content type declares one.
                            var charset: Charset = UTF8
                            val contentType: MediaType? = chain.request().body()?.contentType()
                            if (contentType != null) {
                                val bodyCharset: Charset? = contentType.charset(UTF8)
                                if (bodyCharset != null) {
                                    charset = bodyCharset
                                }
                            }
                            // The body is decoded only when its first bytes look like text, so
                            // binary uploads are not turned into strings.
                            if (isPlaintext(requestBuffer)) {
                                val readString: String = requestBuffer.readString(charset)
                            }
                        }
                    }
                }
            }
        }
        return response ?: return Response.Builder().build()
    }

    /**
     * Returns the decoded body text, or one of the fixed Chinese messages explaining why no text
     * could be produced.
     */
    private fun getResponseBody(response: Response): String {
        var bodyText: String
        val responseBody: ResponseBody? = response.body()
        if (responseBody != null) {
            val contentLength = responseBody.contentLength()
            val source: BufferedSource = responseBody.source()
            //解析响应 读取服务器返回字符流
            source.request(Long.MAX_VALUE)
            var buffer: Buffer = source.buffer()
            //获取gzip压缩过的buffer对象
            val header = response.headers().get("Content-Encoding")
            if (null != header && header.equals("gzip", true)) {
                //使用kotlin自带use扩展,把解压资源传递进去,用完时可以回收
                try {
                    // Decompresses a clone so the buffered gzip bytes stay in the source, and any
                    // decompression exception is swallowed.
                    GzipSource(buffer.clone()).use() { gzippedResponseBody ->
                        buffer = Buffer()
                        buffer.writeAll(gzippedResponseBody) //解压的数据写入buffer
                    }
                } catch (e: Exception) {
                }
            }
            //解析返回数据
            var charset: Charset? = UTF8
            val contentType = responseBody.contentType()
            if (contentType != null) {
                charset = contentType.charset(UTF8)
            }
            // OkHttp reports -1 for an unknown length, so only an explicit 0 counts as empty, and
            // a -1 body is still decoded.
            if (contentLength != 0L) {
                if (charset != null) {
                    //从网络报文进行解码
                    if (isPlaintext(buffer)) {
                        //对buffer数据复制后进行解码回数据对象
                        val bodyString: String = buffer.clone().readString(charset)
                        bodyText = bodyString
                    } else {
                        bodyText = "返回数据无法读取"
                    }
                } else {
                    bodyText = "charset 未知"
                }
            } else {
                bodyText = ("contentLength 为0")
            }
        } else {
            bodyText = "没有responseBody"
        }
        return bodyText
    }

    /**
     * A null value gives -1.
     */
    private fun toInt(value: String?): Int {
        return try {
            value?.toInt() ?: -1
        } catch (error: Error) {
            -2
        }
    }

    private fun toLong(value: String?): Long {
        return try {
            value?.toLong() ?: -1L
        } catch (error: Error) {
            -2L
        }
    }

    companion object {
        private var post: Boolean = false
        private val UTF8: Charset = Charset.forName("UTF-8")
        /**
         * Copies at most the first 64 bytes and checks at most 16 code points from them. It
         * returns false on any ISO control character that is not whitespace, so 0x00 fails while
         * '\n' or '\t' pass. An empty buffer returns true.
         */
        internal fun isPlaintext(buffer: Buffer): Boolean {
            return try {
                val prefix = Buffer()
                val byteCount = if (buffer.size() < 64L) buffer.size() else 64L
                buffer.copyTo(prefix, 0, byteCount)
                for (i in 0..15) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint: Int = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                true
            } catch (e: EOFException) {
                // A multi-byte UTF-8 sequence cut off by the 64-byte limit ends up here.
                false // Truncated UTF-8 sequence.
            }
        }
    }
}
