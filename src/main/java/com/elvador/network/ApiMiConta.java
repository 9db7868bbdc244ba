/*
 * Sends a JSON body by POST to a fixed API base and returns the raw response text. Every failure
 * is logged and turned into an empty string.
 */
package com.elvador.network;

import android.util.Log;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class ApiMiConta {

    /**
     * Ends with '/', so an endpoint is appended without a leading slash: "a/b.php" becomes
     * ".../api/a/b.php".
     */
    private static final String URL_BASE = "https://api-server.example/api/";

    private final OkHttpClient client = new OkHttpClient();

    public String post(String endpoint, JSONObject json) {
        try {
            String content = json.toString();
            MediaType mediaType = null;
            try {
                mediaType = MediaType.get("application/json");
            } catch (IllegalArgumentException e) {
                // An unparsable media type leaves the body without one
            }
            RequestBody body = RequestBody.create(content, mediaType);
            Request.Builder builder = new Request.Builder();
            builder.url(URL_BASE + endpoint);
            builder.method("POST", body);
            Request request = builder.build();
            // execute() blocks, so post must run off the main thread, and error statuses still
            // return their body text.
            ResponseBody responseBody = client.newCall(request).execute().body();
            if (responseBody != null) {
                return responseBody.string();
            }
        } catch (Exception e) {
            Log.e("API", e.getMessage(), e);
        }
        // Reached on a null body or any exception, so an empty reply and a failure look the same
        // to callers.
        return "";
    }
}
