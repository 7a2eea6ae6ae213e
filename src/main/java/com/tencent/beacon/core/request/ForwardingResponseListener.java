/*
 * Passes Volley successes on to a ResponseCallback: onResponse casts the delivered object to
 * String and forwards it through notifyResponse, which does nothing when the callback is null.
 */
package com.tencent.beacon.core.request;

import com.tencent.beacon.core.network.volley.Response;

public class ForwardingResponseListener implements Response.Listener {
    public final ResponseCallback callback;
    public final BeaconRequest request;

    public ForwardingResponseListener(BeaconRequest request, ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public void notifyResponse(String response) {
        if (this.callback != null) {
            this.callback.onResponse(response);
        }
    }

    @Override
    public void onResponse(Object response) {
        // A response that is not a String makes this cast throw ClassCastException.
        notifyResponse((String) response);
    }
}
