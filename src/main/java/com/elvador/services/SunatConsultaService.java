/*
 * Fetches taxpayer data for a RUC from the SUNAT public lookup URL with a plain GET. The whole
 * reply is read into memory, and Gson then maps the JSON onto EmpresaSunatResponse. Network errors
 * and timeouts reach the caller as IOException.
 */
package com.elvador.services;

import com.google.gson.Gson;
import com.elvador.models.EmpresaSunatResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SunatConsultaService {

    private static final String URL_RUC =
            "https://ww1.sunat.gob.pe/ol-ti-itfisdenreg/itfisdenreg.htm?accion=obtenerDatosRuc&nroRuc=";

    public EmpresaSunatResponse consultarRuc(String ruc) throws IOException {

        // The ruc is appended without URL encoding, so it must contain only URL-safe characters
        // such as digits.
        URL url = new URL(URL_RUC + ruc);

        HttpURLConnection conn =
                (HttpURLConnection) url.openConnection();

        conn.setRequestMethod("GET");
        // Connecting and reading each give up after 10 seconds with a SocketTimeoutException,
        // which is an IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);

        StringBuilder response = new StringBuilder();
        String line;

        try (BufferedReader reader =
                new BufferedReader(
                        new InputStreamReader(conn.getInputStream())
                )) {

            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so lines are concatenated directly; JSON parsing is
                // unaffected unless a string value spans lines.
                response.append(line);
            }

        } finally {
            conn.disconnect();
        }

        Gson gson = new Gson();

        // Gson returns null for an empty body rather than throwing.
        return gson.fromJson(
                response.toString(),
                EmpresaSunatResponse.class
        );
    }
}
