package com.elvador.network;

import android.util.Log;

import java.io.IOException;
import java.net.CookieManager;

import unnamed.Call;
import unnamed.FormBody;
import unnamed.FormBuilder;
import unnamed.HttpClient;
import unnamed.Request;
import unnamed.RequestBuilder;
import unnamed.Response;

/**
 * Queries issued receipts through the given client. Results depend on that client already holding
 * a logged-in session.
 */
public class SunatRHService {

    private static final String TAG =
            "SUNAT_RH";

    private final HttpClient client;

    private final CookieManager cookieManager;

    public SunatRHService(
            HttpClient client,
            CookieManager cookieManager
    ) {

        this.client =
                client;

        this.cookieManager =
                cookieManager;
    }

    // Logcat trunca las líneas largas, por eso el HTML se imprime en trozos
    private void imprimirHtml(String html) {

        if (html == null) {
            return;
        }

        // An 8000-character page is logged as three entries: 3500, 3500 and 1000 characters.
        int chunk = 3500;

        for (int i = 0; i < html.length(); i += chunk) {

            int fin = Math.min(
                    i + chunk,
                    html.length()
            );

            Log.d(
                    "SUNAT_HTML",
                    html.substring(i, fin)
            );
        }
    }

    /**
     * Returns the page HTML. It returns "" when the body is null or an IOException occurs, so
     * callers cannot tell those cases apart from an empty page.
     */
    public String consultarRHEmisor(
            String fechaDesde,
            String fechaHasta
    ) {

        try {

            FormBuilder formData =
                    new FormBuilder(7);

            formData.add("accion", "CapturaCriterioBusqueda1");
            formData.add("proceso", "31196ALTA");
            formData.add("indicadoralta", "PNAT");

            formData.add("tipocomprobante", "01;02;03;");
            formData.add("cod_docide", "-");
            formData.add("num_docide", "");
            formData.add("num_serie", "");
            formData.add("num_comprob", "");

            formData.add("fec_desde", fechaDesde);
            formData.add("fec_hasta", fechaHasta);

            formData.add("tipoestado", "00");
            // The same key is added three times, so the form carries three values for
            // tipocomprobante1.
            formData.add("tipocomprobante1", "01");
            formData.add("tipocomprobante1", "02");
            formData.add("tipocomprobante1", "03");

            FormBody body =
                    formData.build();

            RequestBuilder builder =
                    new RequestBuilder();

            builder.url(
                    "https://ww1.sunat.gob.pe/ol-ti-itreciboelectronico/cpelec001Alias"
            );
            builder.method(body, "POST");
            builder.addHeader(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 Chrome/139.0.0.0 Safari/537.36"
            );

            Request request =
                    new Request(builder);

            Call call =
                    new Call(client, request);

            Response response =
                    call.execute();

            int status =
                    response.code;

            String html;

            try {

                Log.d(
                        TAG,
                        "HTTP : " + status
                );

                if (response.body == null) {
                    return "";
                }

                html =
                        response.body.string();

                imprimirHtml(html);

            } finally {
                // Runs on the early return for a null body as well.
                response.close();
            }

            return html;

        } catch (IOException e) {

            Log.e(
                    TAG,
                    "ERROR",
                    e
            );

            return "";
        }
    }

}
