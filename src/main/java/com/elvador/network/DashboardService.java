package com.elvador.network;

import com.google.gson.Gson;
import com.elvador.models.Dashboard;

import unnamed.CategoryResolver;
import unnamed.HttpClient;
import unnamed.Request;
import unnamed.RequestBuilder;
import unnamed.Response;

public class DashboardService {

    private final HttpClient client =
            new HttpClient();

    /**
     * ruc goes into the query exactly as given, so it must already be URL-safe. Throws with the
     * HTTP code when the reply is not successful.
     */
    public Dashboard obtener(String ruc)
            throws Exception {

        RequestBuilder builder =
                new RequestBuilder();

        builder.url(
                "https://app-server.example/api/dashboard.php?ruc="
                        + ruc
        );

        Request request =
                new Request(builder);

        Response response =
                CategoryResolver.execute(
                        client,
                        client,
                        request
                );

        if (!response.successful) {

            throw new Exception(
                    "Error HTTP "
                            + response.code
            );
        }

        String json =
                response.body.string();

        // Gson returns null for an empty body, and that null is returned as is.
        return new Gson()
                .fromJson(
                        json,
                        Dashboard.class
                );
    }
}
