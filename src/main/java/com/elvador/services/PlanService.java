/*
 * Calls the plans endpoints directly with HttpURLConnection instead of ApiClient. actualizarPlan
 * sends a form-encoded POST and treats HTTP 200 as success. listarPlanes fetches the plan list
 * with a GET and lets Gson parse it straight from the stream. Both pass IOException to the caller.
 */
package com.elvador.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvador.models.Plan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PlanService {

    public boolean actualizarPlan(int idEmpresa, int idPlan) throws IOException {

        URL url = new URL("https://servicio.example/api/planes/actualizar_plan.php");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);

        // Both values are ints, so the form body needs no escaping; for example, company 7 and
        // plan 2 give IdEmpresa=7&IdPlan=2.
        String postData = "IdEmpresa=" + idEmpresa + "&IdPlan=" + idPlan;

        // Closing the stream finishes the body before getResponseCode sends the request and reads
        // the status.
        try (OutputStream os = conn.getOutputStream()) {
            os.write(postData.getBytes("UTF-8"));
            os.flush();
        }

        int responseCode = conn.getResponseCode();
        conn.disconnect();
        // Only 200 counts as success; any other status, including other 2xx codes, returns false
        // rather than throwing.
        return responseCode == HttpURLConnection.HTTP_OK;
    }


    public List<Plan> listarPlanes() throws IOException {

        URL url = new URL("https://servicio.example/api/planes/listar_planes.php");

        HttpURLConnection conn =
                (HttpURLConnection) url.openConnection();

        conn.setRequestMethod("GET");

        // getInputStream throws IOException on a 4xx or 5xx status, so error replies surface as
        // exceptions, and the finally block still disconnects.
        try (BufferedReader br =
                new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream()
                        )
                )) {

            Type listType =
                    new TypeToken<
                            List<Plan>
                            >() {
                    }.getType();

            // Gson reads straight from the stream. The reader is closed and the connection
            // released once it has been read.
            return new Gson()
                    .fromJson(
                            br,
                            listType
                    );
        } finally {
            conn.disconnect();
        }
    }
}
