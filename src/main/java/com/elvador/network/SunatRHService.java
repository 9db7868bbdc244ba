/*
 * Queries and manages issued receipts on the SUNAT portal with an OkHttp client supplied by the
 * caller. It never signs in, so every request relies on the session cookies that client already
 * holds. The two list queries share consultarLista, which posts search criteria and returns the
 * raw HTML, or "" on failure. Download and reversal build a serie/numero form with reciboForm and
 * send it through post. On a non-success status they throw with the text that mensaje extracts
 * from the reply.
 */
package com.elvador.network;

import android.util.Log;

import com.elvador.models.PdfSunat;
import com.elvador.models.ReciboHonorarios;

import org.jsoup.Jsoup;

import java.io.IOException;
import java.net.CookieManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SunatRHService {

    private static final String TAG =
            "SUNAT_RH";

    private final OkHttpClient client;

    private final CookieManager cookieManager;

    public SunatRHService(
            OkHttpClient client,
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

        // Example: 8000 characters print as three entries covering 0–3500, 3500–7000 and
        // 7000–8000; an empty string prints nothing.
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
     * Posts the search form with the given action and date range and returns the reply HTML. The
     * status is only logged, so a non-success page is still returned as HTML. A missing body or an
     * IOException yields "", which looks the same to callers as an empty page.
     */
    private String consultarLista(
            String accion,
            String fechaDesde,
            String fechaHasta
    ) {

        try {

            FormBody.Builder formData =
                    new FormBody.Builder();

            formData.add("accion", accion);
            formData.add("proceso", "31196ALTA");
            formData.add("indicadoralta", "PNAT");

            // The type filter is sent once as a ";"-joined value and, below, as three repeated
            // tipocomprobante1 fields; FormBody keeps repeated names, so all three values are
            // posted.
            formData.add("tipocomprobante", "01;02;03;");
            formData.add("cod_docide", "-");
            formData.add("num_docide", "");
            formData.add("num_serie", "");
            formData.add("num_comprob", "");

            formData.add("fec_desde", fechaDesde);
            formData.add("fec_hasta", fechaHasta);

            formData.add("tipoestado", "00");
            formData.add("tipocomprobante1", "01");
            formData.add("tipocomprobante1", "02");
            formData.add("tipocomprobante1", "03");

            FormBody body =
                    formData.build();

            Request.Builder builder =
                    new Request.Builder();

            builder.url(
                    "https://ww1.sunat.gob.pe/ol-ti-itreciboelectronico/cpelec001Alias"
            );
            builder.method("POST", body);
            builder.addHeader(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 Chrome/139.0.0.0 Safari/537.36"
            );

            Request request =
                    builder.build();

            Call call =
                    client.newCall(request);

            Response response =
                    call.execute();

            int status =
                    response.code();

            String html;

            try {

                Log.d(
                        TAG,
                        "HTTP : " + status
                );

                if (response.body() == null) {
                    return "";
                }

                html =
                        response.body().string();

                imprimirHtml(html);

            } finally {
                // Closing in finally releases the connection whether string() succeeds or throws;
                // an IOException still reaches the outer catch.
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

    /**
     * Receipts issued by the signed-in RUC between the two dates, returned as raw HTML.
     */
    public String consultarRHEmisor(String fechaDesde, String fechaHasta) {
        return consultarLista("CapturaCriterioBusqueda1", fechaDesde, fechaHasta);
    }

    /**
     * Receipts other taxpayers issued to this RUC, with the same criteria as the issued ones.
     */
    public String consultarRHReceptor(String fechaDesde, String fechaHasta) {
        return consultarLista("CapturaCriterioBusqueda2", fechaDesde, fechaHasta);
    }

    /**
     * The PDF of an issued receipt, named as the portal's Content-Disposition says, else as the
     * list's nombrePdf. A refusal throws with the portal's message.
     */
    public PdfSunat descargarPdf(ReciboHonorarios recibo) throws IOException {

        try (Response response = client.newCall(post(reciboForm("verPdfRecibo", recibo))).execute()) {

            if (!response.isSuccessful()) throw new IOException(mensaje(response));

            // String.valueOf turns a missing header into "null", which has no filename= part, so
            // the name falls back to recibo.getNombrePdf().
            Matcher matcher = Pattern.compile("filename=\"?([^\"]+)\"?")
                    .matcher(String.valueOf(response.header("Content-Disposition")));

            PdfSunat pdf = new PdfSunat();
            pdf.setNombreArchivo(matcher.find() ? matcher.group(1) : recibo.getNombrePdf());
            pdf.setPdf(response.body().bytes());
            return pdf;
        }
    }

    /**
     * Reverts an issued receipt. A refusal (already reverted, not this RUC's) throws with the
     * portal's message.
     */
    public void revertirRecibo(ReciboHonorarios recibo, String motivo) throws IOException {

        FormBody.Builder formData = reciboForm("RevertirRecibo", recibo);
        formData.add("motivo", motivo);

        try (Response response = client.newCall(post(formData)).execute()) {

            if (!response.isSuccessful()) throw new IOException(mensaje(response));
        }
    }

    /**
     * Returns the builder, not the body, so revertirRecibo can add motivo before post builds it.
     */
    private FormBody.Builder reciboForm(String accion, ReciboHonorarios recibo) {
        return new FormBody.Builder()
                .add("accion", accion)
                .add("serie", recibo.getSerie())
                .add("numero", recibo.getNumero());
    }

    private Request post(FormBody.Builder formData) {
        return new Request.Builder()
                .url(SunatConstants.CONSULTAR_RH)
                .post(formData.build())
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 Chrome/139.0.0.0 Safari/537.36")
                .build();
    }

    /**
     * Reads the body, so it can be called only once per response. It takes the text of the
     * elements with id "mensaje"; when that is empty, the message is e.g. "SUNAT respondió HTTP
     * 500".
     */
    private static String mensaje(Response response) throws IOException {
        String texto = Jsoup.parse(response.body().string()).select("#mensaje").text();
        return texto.isEmpty() ? "SUNAT respondió HTTP " + response.code() : texto;
    }
}
