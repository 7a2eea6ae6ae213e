/*
 * Volley string request whose form parameters come from a map supplied at construction, so a
 * caller can attach its fields without subclassing again.
 */
package com.tencent.beacon.core.request;

import com.tencent.beacon.core.network.volley.Response;
import com.tencent.beacon.core.network.volley.StringRequest;

import java.util.Map;

public class ParamStringRequest extends StringRequest {
    public final BeaconRequest request;
    public final Map params;

    public ParamStringRequest(BeaconRequest request, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Map params) {
        super(method, url, listener, errorListener);
        this.request = request;
        this.params = params;
    }

    @Override
    public Map getParams() {
        // The stored map is returned itself, so changes made to it after construction are seen by
        // the request.
        return this.params;
    }
}
