/*
 * Posts a JSON string to a URL and returns the reply text, logging the request and the reply. A
 * non-2xx status or a blank reply becomes an exception, so a returned string is always trimmed and
 * non-empty. Each instance owns its own OkHttpClient.
 */
package com.elvador.sync;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SyncService {

    private static final String TAG = "SYNC_SERVICE";

    private final OkHttpClient client;

    public SyncService() {
        // A plain OkHttpClient with library defaults, separate from the client the portal requests
        // use.
        this.client = new OkHttpClient();
    }

    public String enviar(String url, String json) throws Exception {

        Log.e(
                TAG,
                "========================================"
        );

        Log.e(
                TAG,
                "INICIANDO PETICIÓN HTTP"
        );

        Log.e(
                TAG,
                "URL = " + url
        );

        Log.e(
                TAG,
                "JSON = " + json
        );

        Log.e(
                TAG,
                "========================================"
        );

        MediaType mediaType = null;

        try {
            mediaType = MediaType.get(
                    "application/json; charset=utf-8"
            );
        } catch (IllegalArgumentException e) {
            // tipo no válido: el cuerpo se envía sin tipo
        }

        // With a null media type the body has no content type, but the string is still encoded as
        // UTF-8.
        RequestBody body =
                RequestBody.create(
                        json,
                        mediaType
                );

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", body);
        // The explicit header keeps a JSON content type on the request even when the body was
        // built without one.
        builder.addHeader(
                "Content-Type",
                "application/json; charset=utf-8"
        );
        builder.addHeader(
                "Accept",
                "application/json"
        );

        Request request = builder.build();

        try (Response response =
                     client.newCall(request).execute()) {

            String message =
                    response.message();

            int httpCode =
                    response.code();

            // The body is read before the status check so the error message can include the
            // server's reply text.
            String text =
                    response.body() != null
                            ? response.body().string()
                            : "";

            Log.e(
                    TAG,
                    "========================================"
            );

            Log.e(
                    TAG,
                    "RESPUESTA HTTP"
            );

            Log.e(
                    TAG,
                    "CÓDIGO = " + httpCode
            );

            Log.e(
                    TAG,
                    "MENSAJE = " + message
            );

            Log.e(
                    TAG,
                    "RESPUESTA = [" + text + "]"
            );

            Log.e(
                    TAG,
                    "LONGITUD = " + text.length()
            );

            Log.e(
                    TAG,
                    "========================================"
            );

            if (!response.isSuccessful()) {

                // For example, a 500 with message Internal Server Error and body oops becomes
                // "Error HTTP 500 - Internal Server Error" followed by a line with the reply.
                // SyncManager passes this message to onError.
                throw new Exception(
                        "Error HTTP " +
                                httpCode +
                                " - " +
                                message +
                                "\nRespuesta: " +
                                text
                );
            }

            if (text.trim().isEmpty()) {

                throw new Exception(
                        "El servidor devolvió una respuesta vacía."
                );
            }

            // Whitespace around the reply is stripped, so a reply of only spaces or newlines is
            // rejected above instead of returned.
            return text.trim();
        }
    }
}
