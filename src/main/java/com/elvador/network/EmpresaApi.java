/*
 * Looks up a company by ruc with a GET to a fixed endpoint and maps the JSON reply onto
 * EmpresaSunat with Gson. Timeouts, error statuses and unparsable JSON are not thrown. Each comes
 * back as an EmpresaSunat with success false and the exception's message.
 */
package com.elvador.network;

import com.google.gson.Gson;
import com.elvador.models.EmpresaSunat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class EmpresaApi {

    public EmpresaSunat buscarRuc(
            String ruc
    ) {

        HttpURLConnection con = null;

        try {

            URL url =
                    new URL(
                            "https://app-server.example/api/empresa/buscar_ruc.php?ruc="
                                    + ruc
                    );

            con =
                    (HttpURLConnection)
                            url.openConnection();

            con.setRequestMethod(
                    "GET"
            );

            // Connecting and reading each give up after 15000 ms (15 seconds), raising an
            // exception that the catch below handles.
            con.setConnectTimeout(
                    15000
            );

            con.setReadTimeout(
                    15000
            );

            // For a status of 400 or above, getInputStream throws IOException, so error bodies are
            // never parsed here.
            BufferedReader br =
                    new BufferedReader(
                            new InputStreamReader(
                                    con.getInputStream()
                            )
                    );

            StringBuilder json =
                    new StringBuilder();

            String line;

            while (
                    (line =
                            br.readLine()) != null
            ) {

                // readLine drops line breaks, which JSON does not need between tokens.
                json.append(line);
            }

            br.close();

            // Gson returns null for an empty body, so the caller can receive null instead of an
            // EmpresaSunat.
            return new Gson()
                    .fromJson(

                            json.toString(),

                            EmpresaSunat.class
                    );

        } catch (Exception e) {

            EmpresaSunat r =
                    new EmpresaSunat();

            r.setSuccess(false);

            r.setMensaje(
                    e.getMessage()
            );

            return r;

        } finally {

            // Runs on success and failure alike, releasing the connection after the body or error
            // is handled.
            if (con != null)

                con.disconnect();
        }
    }
}
