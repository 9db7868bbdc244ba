package com.elvador.sync;

import android.util.Log;

import unnamed.IconViewUtils;
import unnamed.Request;
import unnamed.CategoryResolver;
import unnamed.RequestBody;
import unnamed.RequestBodies;
import unnamed.RequestBuilder;
import unnamed.MediaType;
import unnamed.HttpClient;
import unnamed.Response;

/**
 * Posts a JSON string and returns the trimmed response body. A non-2xx status or a blank body is
 * thrown as an Exception.
 */
public class SyncService {

    private static final String TAG = "SYNC_SERVICE";

    private final HttpClient client;

    public SyncService() {
        // Each SyncService builds its own HttpClient, separate from the SUNAT session client.
        this.client = new HttpClient();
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
            mediaType = IconViewUtils.parseMediaType(
                    "application/json; charset=utf-8"
            );
        } catch (IllegalArgumentException e) {
            // tipo no válido: el cuerpo se envía sin tipo
        }

        RequestBody body =
                RequestBodies.create(
                        json,
                        mediaType
                );

        RequestBuilder builder = new RequestBuilder();
        builder.url(url);
        builder.method(body, "POST");
        // The header states JSON even when mediaType stayed null above.
        builder.addHeader(
                "Content-Type",
                "application/json; charset=utf-8"
        );
        builder.addHeader(
                "Accept",
                "application/json"
        );

        Request request = new Request(builder);

        try (Response response =
                     CategoryResolver.execute(client, client, request)) {

            String message =
                    response.message;

            int httpCode =
                    response.code;

            // The body is read before the status check, so the error below can include it.
            String text =
                    response.body != null
                            ? response.body.string()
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

            if (!response.isSuccessful) {

                // The message carries the code, the status message and the full body, and
                // SyncManager passes it to onError unchanged.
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

            // The blank check above uses the same trim, so a whitespace-only body never reaches
            // the caller.
            return text.trim();
        }
    }
}
