/*
 * Passes Volley errors on to a ResponseCallback: each VolleyError received is handed to the
 * callback's onError, and the error is silently dropped when the listener was built with a null
 * callback.
 */
package com.tencent.beacon.core.request;

import com.tencent.beacon.core.network.volley.Response;
import com.tencent.beacon.core.network.volley.VolleyError;

public class ForwardingErrorListener implements Response.ErrorListener {
    public final ResponseCallback callback;
    public final BeaconRequest request;

    public ForwardingErrorListener(BeaconRequest request, ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }
}
