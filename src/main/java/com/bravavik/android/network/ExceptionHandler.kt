/*
 * Maps any Throwable, including null, to an AppException tagged with an Error category, so callers
 * handle a single failure type.
 */
package com.bravavik.android.network

import android.net.ParseException
import com.agile.frame.network.AppException
import com.agile.frame.network.Error
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * 功能: 错误处理类
 */

object ExceptionHandler {

    fun handleException(e: Throwable?): AppException {
        if (e != null) {//如果不为空的情况下去处理异常
            // An existing AppException is returned as is, not wrapped again, and unmatched types
            // fall to UNKNOWN; UnknownHostException counts as a timeout, and HttpException (a
            // non-2xx response) counts as a network error.
            when (e) {
                is HttpException -> return AppException(Error.NETWORK_ERROR, e)
                is JsonParseException,
                is JSONException,
                is ParseException,
                is MalformedJsonException -> return AppException(Error.PARSE_ERROR, e)
                is ConnectException -> return AppException(Error.NETWORK_ERROR, e)
                is SSLException -> return AppException(Error.SSL_ERROR, e)
                is ConnectTimeoutException -> return AppException(Error.TIMEOUT_ERROR, e)
                is SocketTimeoutException -> return AppException(Error.TIMEOUT_ERROR, e)
                is UnknownHostException -> return AppException(Error.TIMEOUT_ERROR, e)
                is AppException -> return e
                else -> return AppException(Error.UNKNOWN, e)
            }
        } else {
            // A null throwable still yields an AppException, with category UNKNOWN and null passed
            // as its cause.
            return AppException(Error.UNKNOWN, e)
        }
    }
}
