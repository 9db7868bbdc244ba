package com.elvador.api;

import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP helper for the app's backend. Endpoints are relative and have no leading slash, because
 * BASE_URL already ends in '/'.
 */
public class ApiClient {

    private static final String BASE_URL = "https://api.example/api/";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * One client for every instance, so the services that each build an ApiClient share its
     * connections.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public ApiClient() {
    }

    /**
     * Sends the JSON body and maps the reply to type. The body is mapped whatever the HTTP status,
     * because the backend answers its refusals in the same shape.
     */
    public <T> T post(String endpoint, JSONObject json, Class<T> type) throws IOException {

        Request request = new Request.Builder()
                .url(BASE_URL + endpoint)
                .post(RequestBody.create(json.toString(), JSON))
                .build();

        return new Gson().fromJson(ejecutar(request), type);
    }

    /**
     * The same post with a JSON body made of name, value pairs (a null value leaves its name out).
     */
    public <T> T post(String endpoint, Class<T> type, Object... campos) throws IOException, JSONException {

        JSONObject json = new JSONObject();

        for (int i = 0; i < campos.length; i += 2) {
            json.put((String) campos[i], campos[i + 1]);
        }

        return post(endpoint, json, type);
    }

    /**
     * Returns the raw reply text.
     */
    public String get(String endpoint) throws IOException {

        Request request = new Request.Builder()
                .url(BASE_URL + endpoint)
                .get()
                .build();

        return ejecutar(request);
    }

    private String ejecutar(Request request) throws IOException {

        try (Response response = client.newCall(request).execute()) {

            return response.body() != null ? response.body().string() : "";
        }
    }
}
