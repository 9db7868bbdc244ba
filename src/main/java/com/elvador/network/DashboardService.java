/*
 * Fetches dashboard data for a ruc with a blocking GET and maps the JSON body onto Dashboard with
 * Gson, throwing on any non-2xx status.
 */
package com.elvador.network;

import com.google.gson.Gson;
import com.elvador.models.Dashboard;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DashboardService {

    private final OkHttpClient client =
            new OkHttpClient();

    public Dashboard obtener(String ruc)
            throws Exception {

        Request.Builder builder =
                new Request.Builder();

        // ruc is appended as given, so "123" yields "...dashboard.php?ruc=123".
        builder.url(
                "https://app-server.example/api/dashboard.php?ruc="
                        + ruc
        );

        Request request =
                builder.build();

        Response response =
                client.newCall(
                        request
                ).execute();

        // A 404, for example, throws with the message "Error HTTP 404" before the body is read.
        if (!response.isSuccessful()) {

            throw new Exception(
                    "Error HTTP "
                            + response.code()
            );
        }

        String json =
                response.body().string();

        return new Gson()
                .fromJson(
                        json,
                        Dashboard.class
                );
    }
}
