/*
 * Retry policy for Apache HttpClient, built around an HttpUploader session. After a failed
 * execution the client asks retryRequest whether to try again, and the answer depends only on the
 * exception type and the attempt count.
 */
package com.tencent.beacon.core.task;

import java.io.IOException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class NetworkRetryHandler implements HttpRequestRetryHandler {
    public final HttpUploader.Session task;

    public NetworkRetryHandler(HttpUploader.Session task) {
        this.task = task;
    }

    // Retries only dropped responses and protocol errors, and stops once three executions were made.
    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // With count 3 this returns false even for a dropped response.
        if (executionCount >= 3) {
            return false;
        }
        if (exception instanceof NoHttpResponseException) {
            return true;
        }
        // Any other IOException, such as a socket timeout, is not retried.
        return exception instanceof ClientProtocolException;
    }
}
