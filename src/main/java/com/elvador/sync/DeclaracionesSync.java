/*
 * Drives the SUNAT declarations portal over HTTP with the OkHttp client from SunatSession and
 * returns pages as HTML text. abrirModulo loads a menu page. consultar fetches the declaration
 * list for a date range, and extraerDeclaraciones pulls each listed declaration's four identifiers
 * out of that HTML. obtenerConstancia posts those identifiers and follows the frame in the reply
 * to the receipt page, and consultarRenta makes the same two-step frame walk for a RUC and order
 * number. Every request method reads the whole body, closes the response in a finally block and
 * throws on a status outside 200–299. The class keeps no state besides the client, so anything
 * carried between calls is up to that shared client.
 */
package com.elvador.sync;

import android.util.Log;

import com.elvador.network.SunatSession;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.ConstanciaRequest;

public class DeclaracionesSync {

    /**
     * Log tag for most messages in this class; consultarRenta logs under SUSPENSION instead, and
     * extraerDeclaraciones repeats this text as a literal.
     */
    private static final String TAG = "DECLARACIONES";

    private final OkHttpClient client;

    public DeclaracionesSync() {

        // The client is taken from the SunatSession singleton, not built here, so every request in
        // this class goes through that same shared client object.
        client = SunatSession.getInstance().getClient();

    }

    // =========================
    // HELPERS
    // =========================

    private String safe(String valor) {

        // Null becomes an empty string and any other value loses surrounding whitespace, so
        // obtenerConstancia sends all four form fields even for null arguments; for example " 0621
        // " is sent as 0621.
        if (valor == null) {
            return "";
        }

        return valor.trim();
    }

    // =========================
    // ABRIR MODULO
    // =========================

    public String abrirModulo() throws Exception {

        // Loads the menu entry page with a GET and returns its HTML; nothing here parses or keeps
        // it.
        Log.e(TAG, "================================");
        Log.e(TAG, "ABRIENDO MODULO DECLARACIONES");

        // The page is chosen only by the fixed action, code and s query parameters.
        String url =
                "https://e-menu.sunat.gob.pe/cl-ti-itmenu/MenuInternet.htm?" +
                        "action=execute&code=12.1.1.1.4&s=ww1";

        Log.e(TAG, "URL = " + url);

        Request.Builder request =
                new Request.Builder();

        request.url(url);

        request.get();

        // Every request in this class sends the same desktop browser User-Agent header.
        request.header(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64)"
        );

        Request originalRequest =
                request.build();

        // execute() is synchronous and blocks the caller until the response arrives, so these
        // methods must not run on the Android main thread, where network calls are refused.
        Response response =
                client.newCall(originalRequest).execute()
                ;

        int code =
                response.code();

        // Starting from an empty string means a response without a body returns "" rather than
        // null.
        String body = "";

        try {

            ResponseBody b =
                    response.body();

            if (b != null) {

                // string() reads the entire body into memory; it can be read only once, which is
                // why the text is kept in a local.
                body =
                        b.string();
            }

            Log.e(TAG, "HTTP MODULO = " + code);

            Log.e(
                    TAG,
                    "HTML MODULO = " + body.length()
            );

            // The status is checked only after the body is read, so the page length is logged even
            // for an error response.
            if (!response.isSuccessful()) {

                throw new Exception(

                        "No se pudo abrir el módulo. HTTP "
                                + code
                );
            }

        } finally {

            // Closing in finally releases the connection both when the status check passes and
            // when it throws.
            response.close();
        }

        return body;
    }

    // =========================
    // CONSULTAR (LISTA)
    // =========================

    public String consultar(

            String fechaDesde,

            String fechaHasta

    ) throws Exception {

        HttpUrl baseUrl;

        try {

            baseUrl =
                    HttpUrl.get(

                    "https://ww1.sunat.gob.pe/" +
                            "cl-ti-itdeclpagcon-mepeco/cdpS01Alias"
            );

        } catch (IllegalArgumentException e) {

            baseUrl = null;
        }

        HttpUrl.Builder builder =
                baseUrl.newBuilder();

        // accion=lista asks for the list view; num_pres, cod_for and num_ord go with empty values,
        // leaving the two dates as the only filled criteria.
        builder.addQueryParameter(
                "accion",
                "lista"
        );

        builder.addQueryParameter(
                "num_pres",
                ""
        );

        builder.addQueryParameter(
                "cod_for",
                ""
        );

        builder.addQueryParameter(
                "num_ord",
                ""
        );

        // The dates pass through as given and are percent-encoded by addQueryParameter; no format
        // or order check is made here.
        builder.addQueryParameter(
                "fechaDesde",
                fechaDesde
        );

        builder.addQueryParameter(
                "fechaHasta",
                fechaHasta
        );

        HttpUrl url =
                builder.build();

        Log.e(TAG, "================================");
        Log.e(TAG, "CONSULTA DECLARACIONES SUNAT");

        Log.e(
                TAG,
                "Desde = " + fechaDesde
        );

        Log.e(
                TAG,
                "Hasta = " + fechaHasta
        );

        Log.e(
                TAG,
                "URL = " + url
        );

        Request.Builder request =
                new Request.Builder();

        request.url(url);

        request.get();

        request.header(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64)"
        );

        // Referer points at the list action of the same endpoint.
        request.header(

                "Referer",

                "https://ww1.sunat.gob.pe/" +
                        "cl-ti-itdeclpagcon-mepeco/" +
                        "cdpS01Alias?accion=lista"
        );

        Request originalRequest =
                request.build();

        Response response =
                client.newCall(originalRequest).execute()
                ;

        int code =
                response.code();

        String body = "";

        try {

            ResponseBody b =
                    response.body();

            if (b != null) {

                body =
                        b.string();
            }

            Log.e(
                    TAG,
                    "HTTP = " + code
            );

            Log.e(
                    TAG,
                    "HTML recibido = "
                            + body.length()
                            + " caracteres"
            );

            // A code outside 200–299 throws after the body has been logged, so an error page is
            // never returned as a list.
            if (!response.isSuccessful()) {

                throw new Exception(
                        "Error consultando declaraciones. HTTP "
                                + code
                );
            }

        } finally {

            response.close();
        }

        // Returns the raw list HTML, the input extraerDeclaraciones expects.
        return body;
    }

    // =========================
    // CONSULTAR RENTA (SUSPENSION)
    // =========================

    public String consultarRenta(
            String ruc,
            String numeroOrden) throws Exception {

        // Both inputs are checked before any request: null, empty or whitespace-only values fail
        // at once with a message naming the field.
        if (ruc == null || ruc.trim().isEmpty()) {
            throw new Exception("RUC vacío");
        }

        if (numeroOrden == null || numeroOrden.trim().isEmpty()) {
            throw new Exception("Número de orden vacío");
        }

        String baseUrl =
                "https://ww3.sunat.gob.pe/cl-ti-itconsrenta/srS01Alias";

        HttpUrl httpUrl;

        try {

            httpUrl =
                    HttpUrl.get(baseUrl);

        } catch (IllegalArgumentException e) {

            httpUrl = null;
        }

        HttpUrl.Builder builder =
                httpUrl.newBuilder();

        // Values are trimmed for the query, while the log lines below print them as received.
        builder.addQueryParameter(
                "ruc",
                ruc.trim()
        );

        builder.addQueryParameter(
                "norden",
                numeroOrden.trim()
        );

        builder.addQueryParameter(
                "accion",
                "consultar"
        );

        HttpUrl url =
                builder.build();

        // The full query URL is kept because the second request sends it as its Referer.
        String fullUrl =
                url.toString();

        Log.e("SUSPENSION", "================================");
        Log.e("SUSPENSION", "CONSULTA RENTA");
        Log.e("SUSPENSION", "RUC = " + ruc);
        Log.e("SUSPENSION", "NUM ORDEN = " + numeroOrden);
        Log.e("SUSPENSION", "URL = " + fullUrl);

        Request.Builder request =
                new Request.Builder();

        request.url(fullUrl);

        request.get();

        request.header(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64)"
        );

        request.header(

                "Referer",

                "https://ww3.sunat.gob.pe/" +
                        "cl-ti-itconsrenta/srS01Alias"
        );

        Request originalRequest =
                request.build();

        Response response =
                client.newCall(originalRequest).execute()
                ;

        int code =
                response.code();

        String html = "";

        try {

            ResponseBody b =
                    response.body();

            if (b != null) {

                html =
                        b.string();
            }

            Log.e("SUSPENSION", "HTTP = " + code);

            Log.e(

                    "SUSPENSION",

                    "HTML FRAMESET = " + html.length()

            );

            // The first reply is a frameset page; a failing status throws before any frame lookup.
            if (!response.isSuccessful()) {

                throw new Exception(

                        "HTTP Consulta Renta = " + code
                );
            }

        } finally {

            response.close();
        }

        // Picks the first double-quoted src value containing detalle.jsp, in any case; for example
        // src="detalle.jsp?x=1" gives detalle.jsp?x=1. A single-quoted src does not match.
        java.util.regex.Pattern pattern =
                java.util.regex.Pattern.compile(

                        "src=\"([^\"]*detalle\\.jsp[^\"]*)\"",

                        java.util.regex.Pattern.CASE_INSENSITIVE
                );

        java.util.regex.Matcher matcher =
                pattern.matcher(html);

        // Without such a frame the frameset HTML itself is returned, so callers get either the
        // detail page or the frameset, with no flag to tell them apart.
        if (!matcher.find()) {

            Log.e("SUSPENSION", "NO SE ENCONTRO detalle.jsp");

            return html;
        }

        // Group 1 is the attribute value as written in the page; entities such as &amp; inside it
        // are not decoded.
        String detalleUrl =
                matcher.group(1);

        // A path is resolved against the frameset's address, as a browser does: /app/detalle.jsp?x=1
        // gets its scheme and host, detalle.jsp?x=1 its folder too; a value already starting with
        // http is used unchanged.
        if (!detalleUrl.startsWith("http")) {

            // The first response is already closed, but its request URL is still readable, which
            // is all the resolution needs.
            detalleUrl =

                    response.request().url().resolve(detalleUrl).toString();
        }

        Log.e(

                "SUSPENSION",

                "DETALLE URL = " + detalleUrl

        );

        Request.Builder request2 =
                new Request.Builder();

        request2.url(detalleUrl);

        request2.get();

        request2.header(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64)"
        );

        // Referer carries the frameset query URL, including the ruc and norden parameters.
        request2.header(
                "Referer",
                fullUrl
        );

        Request originalRequest2 =
                request2.build();

        Response response2 =
                client.newCall(originalRequest2).execute()
                ;

        int code2 =
                response2.code();

        String html2 = "";

        try {

            ResponseBody b =
                    response2.body();

            if (b != null) {

                html2 =
                        b.string();
            }

            Log.e(

                    "SUSPENSION",

                    "HTTP DETALLE = " + code2

            );

            Log.e(

                    "SUSPENSION",

                    "HTML RESULTADO = " + html2.length()

            );

            // A failing status on the detail page throws rather than returning the frameset.
            if (!response2.isSuccessful()) {

                throw new Exception(

                        "HTTP detalle.jsp = " + code2
                );
            }

        } finally {

            response2.close();
        }

        // Returns the detail page HTML unparsed.
        return html2;
    }

    // =========================
    // EXTRAER DECLARACIONES
    // =========================
    public List<ConstanciaRequest> extraerDeclaraciones(

            String html

    ) {

        // The list exists before the blank check, so null, empty or whitespace-only input returns
        // an empty list, never null.
        List<ConstanciaRequest> lista =
                new ArrayList<>();

        if (html == null || html.trim().isEmpty()) {
            return lista;
        }

        // comprobante(NUMFOR, NUMPRES, NUMNABONO, NUMORDEN)

        String regex =

                "javascript:comprobante\\(" +

                        "\\s*'?([^',]+)'?\\s*," +

                        "\\s*'?([^',]+)'?\\s*," +

                        "\\s*'?([^',]*)'?\\s*," +

                        "\\s*'?([^'\\s\\)]+)'?\\s*" +

                        "\\)";

        // Matches each javascript:comprobante(...) call with four comma-separated arguments,
        // quoted or not. The third may be empty and the others may not, and none can hold a comma
        // or quote. The fourth ends at a quote, whitespace or closing parenthesis. For example
        // comprobante('0621','123','','456') gives formulario 0621, numPres 123, numNAbono empty
        // and numOrden 456.
        java.util.regex.Pattern pattern =
                java.util.regex.Pattern.compile(
                        regex,
                        java.util.regex.Pattern.CASE_INSENSITIVE
                );

        java.util.regex.Matcher matcher =
                pattern.matcher(html);

        // Each find() resumes after the previous match, so entries keep page order and a call that
        // appears twice yields two entries.
        while (matcher.find()) {

            // trim removes trailing spaces that an unquoted argument keeps before its comma, as in
            // comprobante(0621 ,...).
            String numForm =
                    matcher.group(1).trim();

            String numPres =
                    matcher.group(2).trim();

            String numNAbono =
                    matcher.group(3).trim();

            String numOrden =
                    matcher.group(4).trim();

            Log.e(

                    "DECLARACIONES",

                    "DECLARACIÓN -> "

                            + "Formulario="
                            + numForm

                            + " | NumPres="
                            + numPres

                            + " | NumNAbono="
                            + numNAbono

                            + " | NumOrden="
                            + numOrden

            );

            // The four values fill the public fields that obtenerConstancia takes as separate
            // arguments.
            ConstanciaRequest d =
                    new ConstanciaRequest();

            d.formulario =
                    numForm;

            d.numPres =
                    numPres;

            d.numNAbono =
                    numNAbono;

            d.numOrden =
                    numOrden;

            lista.add(d);
        }

        Log.e(

                "DECLARACIONES",

                "TOTAL = " + lista.size()

        );

        // The returned list may be empty when the page has no matching calls; that is not an
        // error.
        return lista;
    }

    // =========================
    // CONSTANCIA
    // =========================

    public String obtenerConstancia(

            String numPres,

            String formulario,

            String numOrden,

            String numNAbono

    ) throws Exception {

        Log.e(TAG, "================================");
        Log.e(TAG, "OBTENIENDO CONSTANCIA");

        Log.e(TAG, "NumPres = " + numPres);
        Log.e(TAG, "Formulario = " + formulario);
        Log.e(TAG, "NumOrden = " + numOrden);
        Log.e(TAG, "NumNAbono = " + numNAbono);

        // The same endpoint serves the list GET in consultar and this form POST; only accion
        // differs.
        String url =

                "https://ww1.sunat.gob.pe/" +

                        "cl-ti-itdeclpagcon-mepeco/" +

                        "cdpS01Alias";

        // ===============================
        // POST
        // ===============================

        FormBody.Builder form =
                new FormBody.Builder();

        // accion=ComprobanteCons selects the receipt action; the other four fields carry one
        // extraerDeclaraciones entry's identifiers, each passed through safe.
        form.add(

                "accion",

                "ComprobanteCons"

        );

        form.add(

                "numPres",

                safe(numPres)

        );

        form.add(

                "numNAbono",

                safe(numNAbono)

        );

        form.add(

                "formulario",

                safe(formulario)

        );

        form.add(

                "numOrden",

                safe(numOrden)

        );

        FormBody body =
                form.build();

        Request.Builder request =
                new Request.Builder();

        request.url(url);

        // A FormBody is sent URL-encoded with the application/x-www-form-urlencoded content type.
        request.method("POST", body);

        request.header(

                "User-Agent",

                "Mozilla/5.0 (Windows NT 10.0; Win64; x64)"

        );

        // Origin and Referer name the portal host and its list page.
        request.header(

                "Origin",

                "https://ww1.sunat.gob.pe"

        );

        request.header(

                "Referer",

                "https://ww1.sunat.gob.pe/" +

                        "cl-ti-itdeclpagcon-mepeco/" +

                        "cdpS01Alias?accion=lista"

        );

        Request originalRequest =
                request.build();

        Response response =
                client.newCall(originalRequest).execute()
                ;

        int code =
                response.code();

        String html =
                "";

        try {

            ResponseBody responseBody =
                    response.body();

            if (responseBody != null) {

                html =
                        responseBody.string();
            }

            Log.e(TAG, "HTTP CONSTANCIA = " + code);

            Log.e(

                    TAG,

                    "HTML FRAMESET CONSTANCIA = "
                            + html.length()

            );

            // A failing POST throws before the frame lookup, so an error page is never searched.
            if (!response.isSuccessful()) {

                throw new Exception(

                        "HTTP Constancia = " + code
                );
            }

        } finally {

            response.close();
        }

        // ===============================
        // OBTENER comprobante.jsp
        // ===============================

        java.util.regex.Pattern pattern =

                java.util.regex.Pattern.compile(

                        "src=\"([^\"]*comprobante\\.jsp[^\"]*)\"",

                        java.util.regex.Pattern.CASE_INSENSITIVE

                );

        // The same first-match frame lookup as in consultarRenta, here for comprobante.jsp.
        java.util.regex.Matcher matcher =
                pattern.matcher(html);

        // Without such a frame the POST reply is returned as is, and callers cannot tell it apart
        // from the final receipt by its type.
        if (!matcher.find()) {

            Log.e(TAG, "NO SE ENCONTRO comprobante.jsp");

            return html;
        }

        String comprobanteUrl =
                matcher.group(1);

        // Paths are resolved against the POST endpoint's address: a root-relative one gets its
        // scheme and host, a relative one its folder too.
        if (!comprobanteUrl.startsWith("http")) {

            comprobanteUrl =

                    response.request().url().resolve(comprobanteUrl).toString();
        }

        Log.e(

                TAG,

                "COMPROBANTE.JSP = "
                        + comprobanteUrl

        );

        // ===============================
        // DESCARGAR HTML DE LA CONSTANCIA
        // ===============================

        Request.Builder request2 =
                new Request.Builder();

        request2.url(comprobanteUrl);

        request2.get();

        request2.header(

                "User-Agent",

                "Mozilla/5.0 (Windows NT 10.0; Win64; x64)"

        );

        // This Referer is the bare endpoint, without the accion=lista query the POST used.
        request2.header(

                "Referer",

                "https://ww1.sunat.gob.pe/" +

                        "cl-ti-itdeclpagcon-mepeco/" +

                        "cdpS01Alias"

        );

        Request originalRequest2 =
                request2.build();

        Response response2 =
                client.newCall(originalRequest2).execute()
                ;

        int code2 =
                response2.code();

        String html2 =
                "";

        try {

            ResponseBody responseBody2 =
                    response2.body();

            if (responseBody2 != null) {

                html2 =
                        responseBody2.string();
            }

            Log.e(

                    TAG,

                    "HTTP COMPROBANTE.JSP = "
                            + code2

            );

            Log.e(

                    TAG,

                    "HTML CONSTANCIA FINAL = "
                            + html2.length()

            );

            if (!response2.isSuccessful()) {

                throw new Exception(

                        "HTTP comprobante.jsp = "
                                + code2
                );
            }

        } finally {

            response2.close();
        }

        // Returns the receipt page HTML; nothing here checks its content.
        return html2;
    }
}
