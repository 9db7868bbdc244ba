/*
 * Fetches the taxpayer's RUC record as PDF bytes by replaying a browser's four requests over the
 * HTTP client of the shared SunatSession. The four steps are a GET of the menu entry, then three
 * form POSTs to one servlet whose accion field is REPORTEEC, DESCARGAREPO and EXPORTPDF, in that
 * order. The method keeps no state between steps apart from the client they all share, so the
 * order of the calls is the only thing linking them. Any non-2xx reply stops the sequence with an
 * IOException. The last body is returned only if it begins with the PDF signature.
 */
package com.elvador.network;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.ErrorLog;

public class SunatReporteRucService {

    /**
     * Singleton session; only tieneSesionActiva, getRuc and getClient are used here.
     */
    private final SunatSession session;
    /**
     * Read once from the session in the constructor, so all four requests of every call go through
     * the same client instance.
     */
    private final OkHttpClient client;

    private static final String TAG = "FICHA_RUC";

    /**
     * Opened first by the GET step, and later sent as the Referer of the REPORTEEC post.
     */
    private static final String IR_FICHA_URL =
            "https://e-menu.sunat.gob.pe/cl-ti-itmenu/MenuInternet.htm?action=execute&code=10.1.1.1.1&s=ww1";

    /**
     * The three POST steps all target this one URL and differ only in their form fields, above all
     * accion.
     */
    private static final String FICHA_RUC_URL =
            "https://ww1.sunat.gob.pe/ol-ti-itmoddatruc/mruc021Alias";

    /**
     * Does no network work; it only binds to the session singleton and its client.
     */
    public SunatReporteRucService() {
        this.session = SunatSession.getInstance();
        this.client = session.getClient();
    }

    /**
     * Built fresh on each call but always the same mobile browser string, so all four steps send
     * an identical User-Agent.
     */
    private String getUserAgent() {
        return "Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 "
                + "(KHTML, like Gecko) Chrome/151.0.0.0 Mobile Safari/537.36";
    }

    /**
     * Blocking, since each execute call is synchronous, so it must run off the Android main
     * thread. It returns null only when no session is active; HTTP errors, a missing body, a
     * non-PDF body and network failures all surface as IOException.
     */
    public byte[] obtenerFichaRuc() throws IOException {

        Log.e(TAG, "================================");
        Log.e(TAG, "INICIANDO OBTENCION FICHA RUC");
        Log.e(TAG, "================================");

        // Checked before any traffic is sent; callers must handle a null result from this branch
        // as well as exceptions.
        if (!session.tieneSesionActiva()) {
            Log.e(TAG, "NO EXISTE ITMENUSESSION");

            ErrorLog.show(
                    "La sesión SUNAT no está activa");

            return null;
        }

        Log.e(TAG, "SESION SUNAT ACTIVA");
        Log.e(TAG, "RUC = " + session.getRuc());

        /*
         * =====================================================
         * PASO 1 -> GET MENU
         * =====================================================
         */
        Request.Builder menuBuilder = new Request.Builder();
        menuBuilder.url(IR_FICHA_URL);
        menuBuilder.get();
        menuBuilder.header("User-Agent", getUserAgent());
        menuBuilder.header("Accept",
                "text/html,application/xhtml+xml,"
                        + "application/xml;q=0.9,*/*;q=0.8");
        menuBuilder.header("Accept-Language",
                "es-PE,es;q=0.9");

        Request menuRequest = menuBuilder.build();

        Log.e(TAG, "GET MENU FICHA RUC");

        // try-with-resources closes each response, releasing its connection before the next step;
        // the bodies of steps 1 to 3 are never read.
        try (Response menuResponse =
                     client.newCall(menuRequest).execute()) {

            int menuCode = menuResponse.code();

            Log.e(TAG, "MENU HTTP = " + menuCode);

            // Logs the URL of the request that produced the final response, which differs from the
            // one built here if the client followed a redirect.
            Log.e(TAG,
                    "MENU URL FINAL = "
                            + menuResponse.request().url());

            // isSuccessful accepts only codes 200 to 299, so a 3xx left unfollowed also counts as
            // a failure.
            if (!menuResponse.isSuccessful()) {
                throw new IOException(
                        "Error abriendo menú Ficha RUC: HTTP "
                                + menuCode);
            }
        }

        /*
         * =====================================================
         * PASO 2 -> POST REPORTEEC
         * =====================================================
         */
        FormBody.Builder formReporte = new FormBody.Builder();
        // Sends the button label together with the action, the way a browser submits a named
        // submit button.
        formReporte.add("B6", "Descargar Ficha RUC");
        formReporte.add("accion", "REPORTEEC");

        FormBody reporteBody =
                formReporte.build();

        Request.Builder reporteBuilder = new Request.Builder();
        reporteBuilder.url(FICHA_RUC_URL);
        reporteBuilder.method("POST", reporteBody);
        reporteBuilder.header("User-Agent", getUserAgent());
        reporteBuilder.header("Accept",
                "text/html,application/xhtml+xml,"
                        + "application/xml;q=0.9,*/*;q=0.8");
        reporteBuilder.header("Accept-Language",
                "es-PE,es;q=0.9");
        // Referer and Origin name the menu host, matching a browser that arrives from the page
        // opened in step 1.
        reporteBuilder.header("Referer",
                IR_FICHA_URL);
        reporteBuilder.header("Origin",
                "https://e-menu.sunat.gob.pe");

        Request reporteRequest = reporteBuilder.build();

        Log.e(TAG, "POST REPORTEEC");

        try (Response reporteResponse =
                     client.newCall(reporteRequest).execute()) {

            int reporteCode = reporteResponse.code();

            Log.e(TAG,
                    "REPORTEEC HTTP = "
                            + reporteCode);

            Log.e(TAG,
                    "REPORTEEC URL FINAL = "
                            + reporteResponse.request().url());

            if (!reporteResponse.isSuccessful()) {

                throw new IOException(
                        "Error REPORTEEC: HTTP "
                                + reporteCode);
            }
        }

        /*
         * =====================================================
         * PASO 3 -> POST DESCARGAREPO
         * =====================================================
         */
        FormBody.Builder formDescarga = new FormBody.Builder();
        // The same action value goes in two differently named fields.
        formDescarga.add("accion", "DESCARGAREPO");
        formDescarga.add("r-accion", "DESCARGAREPO");
        formDescarga.add("B1", "Descargar");

        FormBody descargaBody =
                formDescarga.build();

        Request.Builder descargaBuilder = new Request.Builder();
        descargaBuilder.url(FICHA_RUC_URL);
        descargaBuilder.method("POST", descargaBody);
        descargaBuilder.header("User-Agent", getUserAgent());
        descargaBuilder.header("Accept",
                "text/html,application/xhtml+xml,"
                        + "application/xml;q=0.9,*/*;q=0.8");
        descargaBuilder.header("Accept-Language",
                "es-PE,es;q=0.9");
        // From this step on, Referer and Origin name the servlet host, since the previous page
        // came from FICHA_RUC_URL.
        descargaBuilder.header("Referer",
                FICHA_RUC_URL);
        descargaBuilder.header("Origin",
                "https://ww1.sunat.gob.pe");

        Request descargaRequest = descargaBuilder.build();

        Log.e(TAG, "POST DESCARGAREPO");

        try (Response descargaResponse =
                     client.newCall(descargaRequest).execute()) {

            int descargaCode = descargaResponse.code();

            Log.e(TAG,
                    "DESCARGAREPO HTTP = "
                            + descargaCode);

            Log.e(TAG,
                    "DESCARGAREPO URL FINAL = "
                            + descargaResponse.request().url());

            if (!descargaResponse.isSuccessful()) {

                throw new IOException(
                        "Error DESCARGAREPO: HTTP "
                                + descargaCode);
            }
        }

        /*
         * =====================================================
         * PASO 4 -> POST EXPORTPDF
         * =====================================================
         */
        FormBody exportBody =
                new FormBody.Builder()
                        .add("accion", "EXPORTPDF")
                        .build();

        Request.Builder exportBuilder = new Request.Builder();
        exportBuilder.url(FICHA_RUC_URL);
        exportBuilder.method("POST", exportBody);
        exportBuilder.header("User-Agent", getUserAgent());
        // Lists application/pdf first because this is the step expected to return the file; HTML
        // stays acceptable so that an error page still arrives and can be logged below.
        exportBuilder.header("Accept",
                "application/pdf,"
                        + "text/html,"
                        + "*/*");
        exportBuilder.header("Accept-Language",
                "es-PE,es;q=0.9");
        exportBuilder.header("Referer",
                FICHA_RUC_URL);
        exportBuilder.header("Origin",
                "https://ww1.sunat.gob.pe");

        Request exportRequest = exportBuilder.build();

        Log.e(TAG, "POST EXPORTPDF");

        try (Response exportResponse =
                     client.newCall(exportRequest).execute()) {

            int exportCode = exportResponse.code();

            Log.e(TAG,
                    "EXPORTPDF HTTP = "
                            + exportCode);

            Log.e(TAG,
                    "EXPORTPDF URL FINAL = "
                            + exportResponse.request().url());

            if (!exportResponse.isSuccessful()) {

                throw new IOException(
                        "Error EXPORTPDF: HTTP "
                                + exportCode);
            }

            // On a successful response, OkHttp normally supplies a body here.
            ResponseBody responseBody =
                    exportResponse.body();

            if (responseBody == null) {

                throw new IOException(
                        "SUNAT no devolvió contenido");
            }

            // Reads the whole body into memory at once; the PDF is never streamed.
            byte[] bytes =
                    responseBody.bytes();

            Log.e(TAG,
                    "BYTES RECIBIDOS = "
                            + bytes.length);

            /*
             * Validar firma %PDF-
             */
            String cabecera = "";

            if (bytes.length >= 5) {

                cabecera =
                        new String(
                                bytes,
                                0,
                                5,
                                StandardCharsets.US_ASCII);

                Log.e(TAG,
                        "CABECERA = ["
                                + cabecera
                                + "]");
            }

            if (!cabecera.startsWith("%PDF-")) {

                // Decodes at most 500 bytes as UTF-8 so that an HTML error page is readable in the
                // log; a 120-byte body is shown whole.
                String preview =
                        new String(
                                bytes,
                                0,
                                Math.min(bytes.length, 500),
                                StandardCharsets.UTF_8);

                Log.e(TAG,
                        "================================");

                Log.e(TAG,
                        "SUNAT NO DEVOLVIO PDF");

                Log.e(TAG,
                        "INICIO RESPUESTA:");

                Log.e(TAG,
                        preview);

                Log.e(TAG,
                        "================================");

                throw new IOException(
                        "SUNAT no devolvió un PDF válido");
            }

            Log.e(TAG,
                    "================================");

            Log.e(TAG,
                    "PDF FICHA RUC OBTENIDO");

            Log.e(TAG,
                    "BYTES = "
                            + bytes.length);

            Log.e(TAG,
                    "================================");

            // Only reached once the signature check has passed; the bytes are handed back as-is
            // and nothing is saved here.
            return bytes;
        }
    }
}
