package com.melrovio.zm.http.okhttp;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A server answer: its body text, and the errorCode and errorMessage the body carries.
 */
public class HttpResponse {
    private final String data;
    private final JsonObject body;

    /**
     * A body that is not a JSON object (an array, plain text, empty) leaves body null, so both
     * error getters give null.
     */
    public HttpResponse(String data) {
        this.data = data;
        JsonObject parsed = null;
        try {
            JsonElement element = JsonParser.parseString(data);
            if (element.isJsonObject()) parsed = element.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        this.body = parsed;
    }

    public String getData() {
        return data;
    }

    public Integer getErrorCode() {
        // errorCode must be numeric; getAsInt throws on other text.
        return body != null && body.has("errorCode") && !body.get("errorCode").isJsonNull()
                ? body.get("errorCode").getAsInt() : null;
    }

    public String getErrorMessage() {
        return body != null && body.has("errorMessage") && !body.get("errorMessage").isJsonNull()
                ? body.get("errorMessage").getAsString() : null;
    }

    public <T> T get(Class<T> cls) {
        // Parses the raw text again on every call.
        return new Gson().fromJson(data, cls);
    }
}
