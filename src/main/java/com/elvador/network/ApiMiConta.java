package com.elvador.network;

import android.util.Log;

import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.IconViewUtils;
import unnamed.MediaType;
import unnamed.RealCall;
import unnamed.Request;
import unnamed.RequestBody;
import unnamed.RequestBodyFactory;
import unnamed.RequestBuilder;
import unnamed.ResponseBody;

/**
 * The endpoint is appended directly to URL_BASE, which already ends in '/', so endpoints are given
 * without a leading slash.
 */
public class ApiMiConta {

    private static final String URL_BASE = "https://api-server.example/api/";

    private final HttpClient client = new HttpClient();

    /**
     * Returns the response text. An absent body and any exception both return an empty string, so
     * callers cannot tell them apart.
     */
    public String post(String endpoint, JSONObject json) {
        try {
            String content = json.toString();
            MediaType mediaType = null;
            try {
                mediaType = IconViewUtils.parse("application/json");
            } catch (IllegalArgumentException e) {
                // An unparsable media type leaves the body without one
            }
            RequestBody body = RequestBodyFactory.create(content, mediaType);
            RequestBuilder builder = new RequestBuilder();
            builder.url(URL_BASE + endpoint);
            builder.method(body, "POST");
            Request request = new Request(builder);
            ResponseBody responseBody = new RealCall(client, request).execute().body;
            if (responseBody != null) {
                return responseBody.string();
            }
        } catch (Exception e) {
            Log.e("API", e.getMessage(), e);
        }
        return "";
    }
}
