/*
 * Runs the suspension request on the tax portal as a chain of HTTP steps, where the HTML returned
 * by one step is the input to the next. The steps are: open the menu entry, post the exercise
 * date, post the filled form with the amounts, then fetch the certificate page named in the
 * result. The amounts step copies the named inputs from the page it is given, overrides the amount
 * and action fields and posts them back. The extraer methods then read the filing date, operation
 * number and RUC from the certificate HTML with regular expressions. The class keeps no state
 * besides the client taken from SunatSession, so it does not enforce the step order, and any state
 * carried between requests can only live in that shared client.
 */
package com.elvador.sync;

import android.util.Log;

import com.elvador.network.SunatSession;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import unnamed.ErrorLog;

public class Suspension1609Sync {

    private static final String TAG = "SUSPENSION_1609";

    /**
     * Menu entry opened first by abrirFormulario; insertarFecha also sends it as its Referer.
     */
    private static final String URL_MENU =
            "https://e-menu.sunat.gob.pe/cl-ti-itmenu/MenuInternet.htm?action=execute&code=13.15.1.1.1&s=ww1";

    /**
     * One endpoint serves both form posts. The accion field sent with each post, "fecha" or
     * "grabarPosterior", selects the operation. The endpoint is also the Referer for the later
     * steps.
     */
    private static final String URL_SUSPENSION =
            "https://ww1.sunat.gob.pe/ol-ti-itsusprenta/srS01Alias";

    private final OkHttpClient client;

    public Suspension1609Sync() {
        // Every request of this class runs on this client, so whatever configuration SunatSession
        // gave it applies here too.
        this.client = SunatSession.getInstance().getClient();
    }

    // ========================================
    // ABRIR FORMULARIO 1609
    // ========================================
    public String abrirFormulario() throws IOException {

        Log.e(TAG, "================================");
        Log.e(TAG, "ABRIENDO FORMULARIO 1609");
        Log.e(TAG, "URL = " + URL_MENU);

        Request.Builder builder = new Request.Builder();
        builder.url(URL_MENU);
        builder.get();
        builder.header("User-Agent", userAgent());
        builder.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        builder.header("Accept-Language", "es-PE,es;q=0.9,en;q=0.8");

        Request request = builder.build();

        // try-with-resources closes the response on every path. The body is read before the status
        // check so its length is logged even for an error status. A non-2xx code throws
        // IOException and discards the HTML, while a 2xx with no body returns "" instead of
        // failing.
        try (Response response = client.newCall(request).execute()) {

            int code = response.code();

            String html = "";

            if (response.body() != null) {
                html = response.body().string();
            }

            Log.e(TAG, "HTTP MENU = " + code);
            Log.e(TAG, "HTML MENU = " + html.length());

            if (!response.isSuccessful()) {
                throw new IOException("SUNAT respondió HTTP " + code);
            }

            return html;
        }
    }

    // ========================================
    // EMITIR SUSPENSIÓN
    // ========================================
    public String emitirSuspension(
            String html,
            String montoCuarta,
            String montoQuinta,
            String montoRetenciones
    ) throws IOException {

        Log.e(TAG, "================================");
        Log.e(TAG, "PASO 2 - GRABAR SUSPENSION");
        Log.e(TAG, "MONTO CUARTA = " + montoCuarta);
        Log.e(TAG, "MONTO QUINTA = " + montoQuinta);

        // Starts from the named inputs of the given page, in page order, with any accion input
        // left out. The puts below overwrite same-named entries in place and append new keys at
        // the end, so the post keeps the page's field order.
        Map<String, String> fields = extraerCamposFormulario(html);

        Log.e(TAG, "CAMPOS EXTRAIDOS = " + fields.size());

        for (Map.Entry<String, String> entry : fields.entrySet()) {

            Log.d(TAG,
                    "CAMPO: " + entry.getKey() +
                            " = " +
                            entry.getValue()
            );
        }

        // Amounts pass through limpiarMonto, so "1,250.50" is sent as "1250.50" and a null or
        // blank amount as "0". They replace whatever the page had in inputs with these names.
        fields.put("montocuarta", limpiarMonto(montoCuarta));
        fields.put("montoquinta", limpiarMonto(montoQuinta));
        fields.put("retenciones", limpiarMonto(montoRetenciones));

        // acción final
        fields.put("accion", "grabarPosterior");

        // fecinicio
        if (!fields.containsKey("fecinicio")
                || fields.get("fecinicio") == null
                || fields.get("fecinicio").trim().isEmpty()) {

            // Fallback for when the copied fecinicio is absent or blank: the page is parsed again
            // and the first fecinicio input's value is used only if it is not blank. Otherwise the
            // field is posted unchanged or left out.
            String fechaInicio = obtenerFechaInicio(html);

            if (fechaInicio != null && !fechaInicio.trim().isEmpty()) {
                fields.put("fecinicio", fechaInicio);
            }
        }

        // codificar nombres y valores del formulario
        FormBody.Builder form = new FormBody.Builder();

        for (Map.Entry<String, String> entry : fields.entrySet()) {

            String key = entry.getKey();

            if (key == null) {
                continue;
            }

            String value = entry.getValue() != null ? entry.getValue() : "";

            form.add(key, value);
        }

        FormBody body = form.build();

        Request.Builder builder = new Request.Builder();
        builder.url(URL_SUSPENSION);
        builder.method("POST", body);
        builder.header("User-Agent", userAgent());
        builder.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        builder.header("Accept-Language", "es-PE,es;q=0.9,en;q=0.8");
        builder.header("Referer", URL_SUSPENSION);

        Request request = builder.build();

        // Read and checked as in abrirFormulario, except that a blank 2xx body is also rejected
        // with IOException.
        try (Response response = client.newCall(request).execute()) {

            int code = response.code();

            String htmlRespuesta = "";

            if (response.body() != null) {
                htmlRespuesta = response.body().string();
            }

            Log.e(TAG, "HTTP GRABAR = " + code);
            Log.e(TAG, "HTML GRABAR = " + htmlRespuesta.length());

            if (!response.isSuccessful()) {
                throw new IOException(
                        "Error grabando suspensión. HTTP " + code
                );
            }

            if (htmlRespuesta.trim().isEmpty()) {
                throw new IOException(
                        "SUNAT devolvió respuesta vacía."
                );
            }

            return htmlRespuesta;
        }
    }

    // ========================================
    // EXTRAER FECHA DE PRESENTACION DE CONSTANCIA
    // ========================================
    public String extraerFechaPresentacion(String html) {

        // A null html or a failed match both return "", never null. The label must contain the
        // "&oacute;" entity, and the captured value is two digits, slash, two digits, slash, four
        // digits, taken from the next cell.
        if (html == null) {
            return "";
        }

        // The pattern is compiled on every call and only the first match counts. Spaces around the
        // colon and attributes on the value cell are allowed.
        Pattern pattern = Pattern.compile(
                "Fecha de presentaci&oacute;n\\s*:\\s*</td>\\s*<td[^>]*>\\s*(\\d{2}/\\d{2}/\\d{4})",
                Pattern.CASE_INSENSITIVE
        );

        Matcher matcher = pattern.matcher(html);

        if (matcher.find()) {
            return matcher.group(1).trim();
        }

        return "";
    }

    // ========================================
    // EXTRAER NUMERO OPERACION DE CONSTANCIA
    // ========================================
    public String extraerNumeroOperacion(String html) {

        if (html == null) {
            return "";
        }

        // First attempt needs the entity spelling of the label. For example, "N&uacute;mero de
        // operaci&oacute;n:</td><td>123456" returns "123456"; only the leading digit run of the
        // next cell is captured.
        Pattern pattern = Pattern.compile(
                "N&uacute;mero\\s+de\\s+operaci&oacute;n\\s*:\\s*</td>\\s*<td[^>]*>\\s*(\\d+)",
                Pattern.CASE_INSENSITIVE
        );

        Matcher matcher = pattern.matcher(html);

        if (matcher.find()) {
            return matcher.group(1).trim();
        }

        // Second attempt accepts the label written with plain or accented letters instead of
        // entities. If neither attempt matches, the result is "" rather than null.
        pattern = Pattern.compile(
                "N[uú]mero\\s+de\\s+operaci[oó]n\\s*:\\s*</td>\\s*<td[^>]*>\\s*(\\d+)",
                Pattern.CASE_INSENSITIVE
        );

        matcher = pattern.matcher(html);

        if (matcher.find()) {
            return matcher.group(1).trim();
        }

        return "";
    }

    // ========================================
    // EXTRAER RUC DE LA CONSTANCIA
    // ========================================
    public String extraerRucDeConstancia(String html) {

        if (html == null) {
            return "";
        }

        // Eleven digits must start the cell after "RUC:"; a shorter number makes the match fail
        // and returns "".
        Pattern pattern = Pattern.compile(
                "RUC:\\s*</td>\\s*<td[^>]*>\\s*(\\d{11})",
                Pattern.CASE_INSENSITIVE
        );

        Matcher matcher = pattern.matcher(html);

        if (matcher.find()) {
            return matcher.group(1).trim();
        }

        return "";
    }

    // ========================================
    // INSERTAR FECHA (EJERCICIO ACTUAL)
    // ========================================
    public String insertarFecha(String fecha) throws IOException {

        Log.e(TAG, "================================");
        Log.e(TAG, "PASO 1 - ENVIAR FECHA");
        Log.e(TAG, "FECHA = " + fecha);

        // The same date goes into both fecejercicio and fecactual, and accion "fecha" selects the
        // date step on the shared endpoint. The log marks this as step 1, ahead of
        // emitirSuspension's step 2.
        FormBody.Builder form = new FormBody.Builder();
        form.add("fecejercicio", fecha);
        form.add("fecactual", fecha);
        form.add("accion", "fecha");
        FormBody body = form.build();

        Request.Builder builder = new Request.Builder();
        builder.url(URL_SUSPENSION);
        builder.method("POST", body);
        builder.header("User-Agent", userAgent());
        builder.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        builder.header("Accept-Language", "es-PE,es;q=0.9,en;q=0.8");
        builder.header("Referer", URL_MENU);

        Request request = builder.build();

        try (Response response = client.newCall(request).execute()) {

            int code = response.code();

            String html = "";

            if (response.body() != null) {
                html = response.body().string();
            }

            Log.e(TAG, "HTTP FECHA = " + code);
            Log.e(TAG, "HTML FECHA = " + html.length());

            // Non-2xx codes and blank bodies both throw IOException, so a returned string always
            // has non-whitespace content.
            if (!response.isSuccessful()) {
                throw new IOException("Error enviando fecha. HTTP " + code);
            }

            if (html.trim().isEmpty()) {
                throw new IOException("SUNAT devolvió HTML vacío.");
            }

            return html;
        }
    }

    // ========================================
    // OBTENER CONSTANCIA 1609
    // ========================================
    public String obtenerConstancia(String html) throws IOException {

        Log.e(TAG, "================================");
        Log.e(TAG, "OBTENIENDO CONSTANCIA 1609");

        // Failures in this method are reported through ErrorLog.show and a null return, not an
        // exception. Only errors raised while executing the call or reading the body escape as
        // IOException, so callers must handle both outcomes.
        if (html == null || html.trim().isEmpty()) {
            ErrorLog.show("HTML de resultado vacío.");
            return null;
        }

        // Only the first Constancia.jsp?x= occurrence counts, and x must be all digits. For
        // example, "Constancia.jsp?x=98765" yields x "98765", from which the certificate URL is
        // built.
        Pattern pattern = Pattern.compile(
                "Constancia\\.jsp\\?x=([0-9]+)",
                Pattern.CASE_INSENSITIVE
        );

        Matcher matcher = pattern.matcher(html);

        if (!matcher.find()) {
            Log.e(TAG, "NO SE ENCONTRO PARAMETRO X");
            Log.e(TAG, "HTML RECIBIDO:");
            Log.e(TAG, html);
            ErrorLog.show("SUNAT no devolvió el identificador de la constancia.");
            return null;
        }

        String x = matcher.group(1);

        Log.e(TAG, "X CONSTANCIA = " + x);

        String urlConstancia =
                "https://ww1.sunat.gob.pe/ol-ti-itsusprenta/Constancia.jsp?x=" + x;

        Log.e(TAG, "URL CONSTANCIA = " + urlConstancia);

        Request.Builder builder = new Request.Builder();
        builder.url(urlConstancia);
        builder.get();
        // This request sends its own fixed User-Agent instead of userAgent().
        builder.header("User-Agent",
                "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0 Mobile Safari/537.36");
        builder.header("Referer", URL_SUSPENSION);
        builder.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");

        Request request = builder.build();

        // The response is not in try-with-resources here, so each return path below closes it
        // explicitly.
        Response response = client.newCall(request).execute();

        int code = response.code();

        Log.e(TAG, "HTTP CONSTANCIA = " + code);

        if (!response.isSuccessful()) {
            response.close();
            ErrorLog.show(
                    "SUNAT no pudo devolver la constancia. HTTP " + code
            );
            return null;
        }

        ResponseBody bodyResponse = response.body();

        if (bodyResponse == null) {
            response.close();
            ErrorLog.show("SUNAT devolvió una respuesta vacía.");
            return null;
        }

        String htmlConstancia = bodyResponse.string();

        response.close();

        Log.e(TAG, "HTML CONSTANCIA = " + htmlConstancia.length());

        return htmlConstancia;
    }

    // ========================================
    // EXTRAER CAMPOS DEL FORMULARIO
    // ========================================
    private Map<String, String> extraerCamposFormulario(String html) {

        Map<String, String> fields = new LinkedHashMap<>();

        if (html == null || html.trim().isEmpty()) {
            return fields;
        }

        Document doc = Jsoup.parse(html);

        // Takes every input element in the whole document, whatever form it sits in and whatever
        // its type. Checkbox and radio inputs therefore contribute their value attribute whether
        // they are checked or not.
        Elements inputs = doc.select("input");

        for (Element input : inputs) {

            String name = input.attr("name");

            if (name == null || name.trim().isEmpty()) {
                continue;
            }

            // evitar duplicar accion real luego
            if ("accion".equalsIgnoreCase(name)) {
                continue;
            }

            String value = "";

            // An input without a value attribute is kept with an empty value, so its name is still
            // posted.
            if (input.hasAttr("value")) {
                value = input.attr("value");
            }

            // For repeated names the first input wins: inputs named tipo with values A and then B
            // leave tipo = A.
            if (!fields.containsKey(name)) {
                fields.put(name, value);
            }
        }

        return fields;
    }

    // ========================================
    // EXTRAER PARAMETRO X
    // ========================================
    private String extraerParametroX(String html) {

        if (html == null) {
            return null;
        }

        // Takes the digits after a Constancia.jsp?x= link, a quoted input named x, or a var x
        // assignment, accepting only runs of 15 to 25 digits. Returns null when nothing matches.
        Pattern pattern = Pattern.compile(
                "(?:Constancia\\.jsp\\?x=|name=[\"']x[\"']\\s+value=[\"']|var\\s+x\\s*=\\s*[\"']?)([0-9]{15,25})",
                Pattern.CASE_INSENSITIVE
        );

        Matcher matcher = pattern.matcher(html);

        if (matcher.find()) {
            return matcher.group(1);
        }

        return null;
    }

    // ========================================
    // LIMPIAR MONTO
    // ========================================
    private String limpiarMonto(String monto) {

        // Null or blank amounts become "0". Otherwise only surrounding spaces and commas are
        // removed, so " 3,500.00 " becomes "3500.00" and any other characters pass through
        // unchanged.
        if (monto == null) {
            return "0";
        }

        monto = monto.trim();

        if (monto.isEmpty()) {
            return "0";
        }

        return monto.replace(",", "");
    }

    // ========================================
    // OBTENER FECHA INICIO
    // ========================================
    private String obtenerFechaInicio(String html) {

        if (html == null) {
            return "";
        }

        // Returns "" both when no fecinicio input exists and when it lacks a value attribute,
        // since jsoup's attr gives an empty string for a missing attribute.
        Document doc = Jsoup.parse(html);

        Node input = doc.select("input[name=fecinicio]").first();

        if (input == null) {
            return "";
        }

        return input.attr("value");
    }

    // ========================================
    // PREPARAR HTML
    // ========================================
    private String prepararHtml(String html) {

        if (html == null) {
            return "";
        }

        String base =
                "https://ww1.sunat.gob.pe/";

        // Injects a base element pointing at the portal host so relative links in the page resolve
        // against it. If the text contains a head tag anywhere, the first match of <head...> is
        // replaced by a bare <head> plus the base element, which drops that tag's attributes.
        // Otherwise the fragment is wrapped in a new html, head and body skeleton.
        if (html.matches("(?is).*<head[^>]*>.*")) {

            html = html.replaceFirst(
                    "(?i)<head[^>]*>",
                    "<head><base href=\"" + base + "\">"
            );

        } else {

            StringBuilder sb = new StringBuilder();

            sb.append("<html><head>");
            sb.append("<base href=\"")
                    .append(base)
                    .append("\">");
            sb.append("</head><body>");
            sb.append(html);
            sb.append("</body></html>");

            html = sb.toString();
        }

        // Then every script element with id f5_cspm is removed together with its contents,
        // matching across lines.
        html = html.replaceAll(
                "(?is)<script\\s+id=[\"']f5_cspm[\"'][^>]*>.*?</script>",
                ""
        );

        return html;
    }

    // ========================================
    // USER AGENT
    // ========================================
    private String userAgent() {

        // Fixed mobile browser string for the menu, date and amounts requests.
        return "Mozilla/5.0 (Linux; Android 15; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/151.0.0.0 Mobile Safari/537.36";
    }
}
