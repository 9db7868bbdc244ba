/*
 * Saves or updates a company by POSTing the EmpresaRequest as UTF-8 JSON; the two public methods
 * differ only in the endpoint they hand to enviar. enviar serializes with Gson and logs the URL,
 * request JSON, status and reply under the EMPRESA_API tag. It reads the success or error stream
 * depending on the status and parses whichever body arrived into ApiResponse. Any exception is
 * logged and returned as an ApiResponse with success false and the exception message, so callers
 * never see a throw.
 */
package com.elvador.network;

import android.util.Log;

import com.google.gson.Gson;
import com.elvador.models.EmpresaRequest;
import com.elvador.utils.ApiResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class EmpresaRegistroApi {

    public ApiResponse guardar(
            EmpresaRequest request
    ) {

        return enviar(
                request,
                "/empresa/guardar.php"
        );
    }

    public ApiResponse actualizar(
            EmpresaRequest request
    ) {

        return enviar(
                request,
                "/empresa/actualizar.php"
        );
    }

    /**
     * endpoint is appended to a base with no trailing slash, so it must begin with '/', as both
     * callers' paths do.
     */
    private ApiResponse enviar(
            EmpresaRequest request,
            String endpoint
    ) {

        HttpURLConnection con = null;

        try {

            URL url =
                    new URL(
                            "https://app-server.example/api"
                                    + endpoint
                    );

            con =
                    (HttpURLConnection)
                            url.openConnection();

            con
                    .setRequestMethod(
                            "POST"
                    );

            con
                    .setRequestProperty(
                            "Content-Type",
                            "application/json; charset=UTF-8"
                    );

            con
                    .setRequestProperty(
                            "Accept",
                            "application/json"
                    );

            // Output must be enabled before getOutputStream is called, or that call throws.
            con
                    .setDoOutput(
                            true
                    );

            con
                    .setDoInput(
                            true
                    );

            Gson gson =
                    new Gson();

            // By default Gson leaves out null fields, so unset request fields are absent from the
            // JSON rather than sent as null.
            String json =
                    gson.toJson(
                            request
                    );

            Log.d(
                    "EMPRESA_API",
                    "================================"
            );

            Log.d(
                    "EMPRESA_API",
                    "URL : " + url
            );

            Log.d(
                    "EMPRESA_API",
                    "JSON ENVIADO:"
            );

            // The full request body is written to logcat here, and the reply is logged the same
            // way below.
            Log.d(
                    "EMPRESA_API",
                    json
            );

            OutputStream os =
                    con
                            .getOutputStream();

            // The body is encoded as UTF-8 to match the charset declared in Content-Type.
            os.write(
                    json.getBytes(
                            StandardCharsets.UTF_8
                    )
            );

            os.flush();

            // The body must be fully written and the stream closed before getResponseCode, which
            // sends the request and waits for the status line.
            os.close();

            int code =
                    con
                            .getResponseCode();

            Log.d(
                    "EMPRESA_API",
                    "HTTP: " + code
            );

            BufferedReader br;

            // A 2xx status reads the normal stream and anything else reads the error stream, so a
            // 400 reply's JSON is still parsed into ApiResponse. If the error stream is null,
            // building the reader throws and the catch block answers instead.
            if (
                    code >= 200 &&
                            code < 300
            ) {

                br =
                        new BufferedReader(
                                new InputStreamReader(
                                        con
                                                .getInputStream()
                                )
                        );

            } else {

                br =
                        new BufferedReader(
                                new InputStreamReader(
                                        con
                                                .getErrorStream()
                                )
                        );
            }

            StringBuilder response =
                    new StringBuilder();

            String line;

            while (
                    (line =
                            br.readLine()) != null
            ) {

                response
                        .append(line);
            }

            br.close();

            String respuesta =
                    response.toString();

            Log.d(
                    "EMPRESA_API",
                    "RESPUESTA:"
            );

            Log.d(
                    "EMPRESA_API",
                    respuesta
            );

            Log.d(
                    "EMPRESA_API",
                    "================================"
            );

            // The body is parsed whatever the status, so an error reply's success flag and message
            // come from the server; an empty body makes Gson return null.
            return gson
                    .fromJson(

                            respuesta,

                            ApiResponse.class
                    );

        } catch (Exception e) {

            Log.e(
                    "EMPRESA_API",
                    "ERROR",
                    e
            );

            ApiResponse error =
                    new ApiResponse();

            // This fallback is built only when the exchange or the parsing threw.
            error.setSuccess(
                    false
            );

            error.setMessage(
                    e.getMessage()
            );

            return error;

        } finally {

            // Disconnect runs on every path, after the streams are closed or after an exception.
            if (con != null)

                con.disconnect();
        }
    }
}
