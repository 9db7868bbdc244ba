/*
 * Issues a receipt for fees through the SUNAT web portal by replaying its browser forms over one
 * OkHttp client. emitirRecibo drives the sequence: sign in with the credentials stored by
 * setCredenciales, open the receipt menu, optionally look up the client's RUC, then run six POSTs
 * to the same form endpoint, each told apart by its "accion" field, ending with the PDF bytes. The
 * only value passed between steps in Java is the RUC lookup result. The portal tracks progress
 * through the session cookies kept in the client's cookie jar, so the steps must run in this order
 * on the same instance.
 */
package com.elvador.network;

import android.util.Log;

import com.google.gson.Gson;
import com.elvador.models.DatosJSONRUC;
import com.elvador.models.ReciboHonorarios;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.ErrorLog;

public class SunatRHClient {

    /**
     * Holds the session cookies that every request in the sequence depends on when the default
     * constructor builds the client.
     */
    private final CookieManager cookieManager;

    private final OkHttpClient client;

    /**
     * Sign-in data stored by setCredenciales and read only by emitirRecibo; they stay null until
     * that call, and login then fails on dni.trim().
     */
    private String rucLogin;
    private String usuarioLogin;
    private String dniLogin;
    private String passwordLogin;

    private String usuarioSOL;
    private String contrasenaSOL;
    private String token;

    /**
     * Sign-in form target; login reads the host of the final URL after redirects to tell a success
     * from a return to this sign-in host.
     */
    private final String loginUrl =
            "https://api-seguridad.sunat.gob.pe/v1/clientessol/4f3b88b3-d9d6-402a-b85d-6a0bc857746a/oauth2/j_security_check";

    /**
     * Menu entry opened after sign-in and before step 1 of the receipt flow.
     */
    private final String irRHUrl =
            "https://e-menu.sunat.gob.pe/cl-ti-itmenu/MenuInternet.htm?action=execute&code=11.5.1.1.2&s=ww1";

    /**
     * Single endpoint for all six receipt steps; the portal tells the steps apart by the posted
     * "accion" value.
     */
    private final String emitirRHURL =
            "https://ww1.sunat.gob.pe/ol-ti-itreciboelectronico/cpelec001Alias";

    private final String apisUrl =
            "https://e-menu.sunat.gob.pe/cl-ti-itmenu/MenuInternet.htm?action=execute&code=80.1.1.1.1&s=ww1";


    /**
     * Builds the default client: cookies are kept in an in-memory CookieManager, browser-like
     * headers are set on each request, and each request and its status are traced to the console.
     */
    public SunatRHClient() {

        this.cookieManager = new CookieManager();

        // ACCEPT_ALL keeps cookies from every host the flow touches (sign-in, menu and receipt
        // hosts), so the session set during login is still sent on the later steps.
        cookieManager.setCookiePolicy(
                CookiePolicy.ACCEPT_ALL
        );

        OkHttpClient.Builder clientBuilder =
                new OkHttpClient.Builder();

        // 🔴 COOKIES
        clientBuilder.cookieJar(
                new JavaNetCookieJar(cookieManager));

        // 🔴 CABECERAS DE NAVEGADOR
        clientBuilder.addInterceptor(
                chain -> {
                    // header() replaces any value already present, so these headers also override
                    // the ones login adds with addHeader.
                    Request.Builder builder =
                            chain.request().newBuilder();

                    builder.header(
                            "User-Agent",
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/139.0.0.0 Safari/537.36 Edg/139.0.0.0"
                    );

                    builder.header(
                            "Accept",
                            "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7"
                    );

                    Request request =
                            builder.build();

                    return chain.proceed(request);
                }
        );

        // 🔴 LOG
        clientBuilder.addInterceptor(
                chain -> {
                    // Added after the header interceptor, so it prints the request with the
                    // browser headers already applied; it logs only the status, not the body,
                    // which the caller still needs to read.
                    Request request =
                            chain.request();

                    System.out.println("====================================");
                    System.out.println(request.method());
                    System.out.println(request.url());
                    System.out.println(request.headers());

                    Response response =
                            chain.proceed(request);

                    System.out.println("HTTP " + response.code());

                    return response;
                }
        );

        this.client =
                clientBuilder.build();
    }

    /**
     * Uses a client built elsewhere, and none of the interceptors or cookie settings above are
     * added. The caller's client must keep cookies across calls for the receipt flow to hold its
     * session.
     */
    public SunatRHClient(OkHttpClient client, CookieManager cookieManager) {
        this.client = client;
        this.cookieManager = cookieManager;
    }

    /**
     * Runs the whole issuance and returns the PDF bytes. It throws on a failed sign-in, an unknown
     * RUC client, a failing step 2, 3 or 4, or a missing PDF. setCredenciales must have been
     * called first. Steps 1 and 5 only report a bad status and do not stop the sequence.
     */
    public byte[] emitirRecibo(
            ReciboHonorarios datos
    ) throws Exception {

        System.out.println("========== LOGIN ==========");

        boolean login = login(
                rucLogin,
                usuarioLogin,
                dniLogin,
                passwordLogin
        );

        if (!login) {

            throw new Exception(
                    "No fue posible iniciar sesión."
            );
        }

        System.out.println("LOGIN OK");

        System.out.println("========== IR RH ==========");

        // The returned HTML is not used; what the following steps get from this call is only the
        // cookies it leaves in the client's jar.
        irRH();

        System.out.println("IR RH OK");

        // Only a RUC client (document type "6") is looked up; the first entry of the result
        // supplies the location fields that step 3 sends. Other documents go with the form's data.
        DatosJSONRUC sRuc = null;

        if ("6".equals(datos.getTipoDocumento())) {

            System.out.println("========== CONSULTAR RUC ==========");

            sRuc = obtenerDatosRUC(datos.getNumeroDocumento());

            // sRuc is null when the lookup answers with a non-success status; an error field in
            // the reply throws inside obtenerDatosRUC instead.
            if(sRuc == null || sRuc.lista == null || sRuc.lista.isEmpty()) {
                throw new Exception("No existe el RUC");
            }

            System.out.println(sRuc.lista.get(0).apenomdenunciado);
        }


        System.out.println("========== PASO 1 ==========");

        // Each step posts to emitirRHURL; steps 2 to 4 send the receipt data, while steps 1, 5 and
        // 6 send only fixed values.
        postPaso1();
        System.out.println("OK");

        System.out.println("========== PASO 2 ==========");

        postPaso2(datos);
        System.out.println("OK");

        System.out.println("========== PASO 3 ==========");

        postPaso3(datos, sRuc);
        System.out.println("OK");

        System.out.println("========== PASO 4 ==========");

        // The reply text of step 4 is printed but not checked further; only a non-success status
        // stops the flow there.
        String paso4 =
                postPaso4(datos);

        System.out.println(paso4);

        System.out.println("========== PASO 5 ==========");

        postPaso5();

        System.out.println("========== PASO 6 ==========");

        byte[] pdf =
                postPaso6();

        // postPaso6 returns null when the download fails: that is reported as an error.
        if (pdf == null) {
            throw new Exception("No fue posible descargar el PDF del recibo.");
        }

        System.out.println(
                "PDF "
                        + pdf.length
                        + " bytes"
        );

        return pdf;
    }


    /**
     * GETs the receipt menu and returns its body with line breaks removed, since lines() drops
     * terminators and the pieces are appended without separators; e.g. "a\nb" becomes "ab". On a
     * non-success status it logs the code and returns null.
     */
    public String irRH() throws IOException {

        Request.Builder builder =
                new Request.Builder();

        builder.url(irRHUrl);
        builder.get();

        final Request request =
                builder.build();

        final Response response =
                client.newCall(request).execute();

        if (response.isSuccessful()) {

            StringBuilder sb =
                    new StringBuilder();

            for (String linea :
                    response.body().string().lines().toList()) {

                sb.append(linea);
            }

            return sb.toString();

        } else {

            ErrorLog.logHttpError(response.code(), "Error ");
            response.close();

            return null;
        }
    }


    /**
     * Posts the portal's sign-in form and reports whether the session was opened. With a blank dni
     * the form sends tipo "2" and usuarioSOL becomes the RUC plus user name; with a dni it sends
     * tipo "1". Example: ruc "20123456789", usuario "ABC", dni "" give tipo "2" and usuarioSOL
     * "20123456789ABC". A null dni throws on trim(), and an IOException from the call propagates.
     */
    public boolean login( String ruc, String usuario, String dni, String clave) throws IOException {

        usuarioSOL =
                dni.trim().isEmpty()
                        ? ruc + usuario
                        : dni;

        contrasenaSOL =
                clave;

        FormBody.Builder formData =
                new FormBody.Builder();

        formData.add("tipo", dni.trim().isEmpty() ? "2" : "1");
        formData.add("dni", dni);
        formData.add("custom_ruc", ruc);
        formData.add("j_username", usuario);
        formData.add("j_password", clave);
        formData.add("captcha", "");
        formData.add("originalUrl",
                "https://e-menu.sunat.gob.pe/cl-ti-itmenu/AutenticaMenuInternet.htm");
        formData.add("lang", "es-PE");
        formData.add("state",
                "rO0ABXNyABFqYXZhLnV0aWwuSGFzaE1hcAUH2sHDFmDRAwACRgAKbG9hZEZhY3RvckkACXRocmVzaG9sZHhwP0AAAAAAAAx3CAAAABAAAAADdAAEZXhlY3B0AAZwYXJhbXN0AEsqJiomL2NsLXRpLWl0bWVudS9NZW51SW50ZXJuZXQuaHRtJmI2NGQyNmE4YjVhZjA5MTkyM2IyM2I2NDA3YTFjMWRiNDFlNzMzYTZ0AANleGVweA");

        final FormBody body =
                formData.build();

        Request.Builder builder =
                new Request.Builder();

        builder.url(loginUrl);
        builder.method(
                "POST",
                body
        );
        // With the default client, the header interceptor replaces these values before sending;
        // with an injected client they go as written.
        builder.addHeader(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 Chrome/139.0.0.0 Safari/537.36"
        );
        builder.addHeader(
                "Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"
        );

        final Request request =
                builder.build();

        final Response response =
                client.newCall(request).execute();

        // A rejected sign-in may answer with a success status, but it ends on api-seguridad (the
        // sign-in page), not on the menu. The reply is closed either way.
        try (response) {
            return response.isSuccessful()
                    && !response.request().url().host().startsWith("api-seguridad");
        }
    }

    /**
     * GETs the RUC data as JSON and maps it with Gson onto DatosJSONRUC. A reply with a non-null
     * error field throws with its message. A non-success status logs and returns null, which
     * emitirRecibo reports as an unknown RUC. The number is appended to the query string as given.
     */
    public DatosJSONRUC obtenerDatosRUC(String ruc) throws Exception {

        Request.Builder builder =
                new Request.Builder();

        builder.url(
                "https://ww1.sunat.gob.pe/ol-ti-itfisdenreg/itfisdenreg.htm?accion=obtenerDatosRuc&nroRuc=" + ruc);
        builder.get();

        final Request request =
                builder.build();

        final Response response =
                client.newCall(request).execute();

        if (response.isSuccessful()) {
            String sjson = response.body().string();

            DatosJSONRUC sRuc = new Gson().fromJson(sjson, DatosJSONRUC.class);

            if(sRuc.error != null) {
                throw new Exception(sRuc.message);
            }
            return sRuc;

        } else {

            ErrorLog.logHttpError(response.code(), "HTTP ");
            response.close();

            return null;
        }
    }


    /**
     * Opens the receipt form with the deduction flags set to "0". A failing status is only passed
     * to ErrorLog.report, so the flow goes on to step 2.
     */
    public void postPaso1() throws IOException {

        FormBody.Builder formData =
                new FormBody.Builder();

        formData.add(
                "accion",
                "RHEDeduccion1"
        );

        formData.add(
                "deduccion",
                "0"
        );

        formData.add(
                "inddeduccion",
                "0"
        );

        FormBody body =
                formData.build();

        Request.Builder builder =
                new Request.Builder();

        builder.url(emitirRHURL);
        builder.method(
                "POST",
                body
        );

        Request request =
                builder.build();

        Response response =
                client.newCall(request).execute();

        System.out.println(
                "Paso1 HTTP: " +
                        response.code()
        );

        // body().string() reads the whole body and closes it, so the body is consumed here
        // whatever the status.
        System.out.println(
                response.body().string()
        );

        if (!response.isSuccessful()) {

            ErrorLog.report(
                    "Paso1 HTTP "
                            + response.code()
            );

        } else {
            response.close();
        }
    }



    /**
     * Sends the client's document type and number with empty location fields and "-" as address. A
     * non-success status throws IOException after the body is printed, and the finally block
     * closes the response on both paths.
     */
    public void postPaso2(
            ReciboHonorarios datos
    ) throws IOException {

        FormBody.Builder formData =
                new FormBody.Builder();

        formData.add(
                "accion",
                "VALIDATIPODOC"
        );

        formData.add(
                "formaPago",
                datos.getFormaPago()
        );

        formData.add(
                "tipdoc",
                datos.getTipoDocumento()
        );

        formData.add(
                "numdoc",
                datos.getNumeroDocumento()
        );

        formData.add(
                "ubigeoUsuario",
                ""
        );

        formData.add(
                "direccionUsuario",
                "-"
        );

        formData.add(
                "txtUbi_Codigo",
                ""
        );

        formData.add(
                "txtUbi_departamento",
                ""
        );

        formData.add(
                "txtUbi_provincia",
                ""
        );

        formData.add(
                "txtUbi_distrito",
                ""
        );

        FormBody body =
                formData.build();

        Request.Builder builder =
                new Request.Builder();

        builder.url(emitirRHURL);
        builder.method(
                "POST",
                body
        );

        Request request =
                builder.build();

        Response response =
                client.newCall(request).execute();

        int code =
                response.code();

        try {

            System.out.println(
                    "Paso2 HTTP: " +
                            code
            );

            System.out.println(
                    response.body().string()
            );

            if (!response.isSuccessful()) {
                throw new IOException("Paso2 HTTP "+code);
            }


        } finally {
            response.close();
        }
    }



    /**
     * Sends the client's identity: name, address and, for a RUC client, the location from the
     * lookup. A non-success status throws IOException, and the response is closed in finally.
     */
    public void postPaso3(
            ReciboHonorarios datos,
            DatosJSONRUC sRuc
    ) throws IOException {

        // A RUC client's lista is non-empty (emitirRecibo checks it); other clients have none and
        // send the location fields empty, as step 2 does.
        DatosJSONRUC.Lista lista = sRuc != null ? sRuc.lista.get(0) : null;

        FormBody.Builder formData =
                new FormBody.Builder();

        formData.add(
                "accion",
                "CapturaDatosReciboHonorariosIdentidad"
        );

        formData.add(
                "formaPago",
                datos.getFormaPago()
        );

        formData.add(
                "tipdoc",
                datos.getTipoDocumento()
        );

        formData.add(
                "numdoc",
                datos.getNumeroDocumento()
        );

        formData.add(
                "nombrecliente",
                datos.getRazonSocial()
        );

        formData.add(
                "ubigeoUsuario",
                ""
        );

        // A null, empty or blank address becomes "-"; e.g. "   " sends "-", while " Av. 1 " is
        // sent untrimmed.
        String direccion =
                datos.getDireccion() != null
                        && !datos.getDireccion()
                        .trim()
                        .isEmpty()
                        ? datos.getDireccion()
                        : "-";

        formData.add(
                "direccionUsuario",
                direccion
        );

        // The location code joins the three ids with no separator; e.g. "15", "01" and "01" give
        // "150101".
        formData.add(
                "txtUbi_Codigo",
                lista == null ? "" :
                        lista.iddepartamento
                        + lista.idprovincia
                        + lista.iddistrito
        );

        formData.add(
                "txtUbi_departamento",
                lista == null ? "" : lista.desdepartamento
        );

        formData.add(
                "txtUbi_provincia",
                lista == null ? "" : lista.desprovincia
        );

        formData.add(
                "txtUbi_distrito",
                lista == null ? "" : lista.desdistrito
        );

        FormBody body =
                formData.build();

        Request.Builder builder =
                new Request.Builder();

        builder.url(emitirRHURL);
        builder.method(
                "POST",
                body
        );

        Request request =
                builder.build();

        Response response =
                client.newCall(request).execute();

        int code =
                response.code();

        try {

            System.out.println(
                    "Paso3 HTTP: " +
                            code
            );

            System.out.println(
                    response.body().string()
            );

            if (!response.isSuccessful()) {

                throw new IOException("Paso3 HTTP "+code);
            }


        } finally {
            response.close();
        }
    }



    /**
     * Sends the receipt's amounts and flags and returns the reply body. It throws IOException on a
     * non-success status, and the response is closed in finally on every path.
     */
    public String postPaso4(
            ReciboHonorarios datos
    ) throws IOException {

        // A fixed '.' decimal separator keeps the amounts independent of a device locale that uses
        // ','. With "0.00" and no grouping, 1500 becomes "1500.00" and 87.5 becomes "87.50".
        DecimalFormatSymbols symbols =
                new DecimalFormatSymbols();

        symbols.setDecimalSeparator(
                '.'
        );

        NumberFormat num =
                new DecimalFormat(
                        "0.00",
                        symbols
                );

        // Paid receipts send "01" and their payment method; unpaid ones send "00" and an empty
        // method. Retention uses the same "01"/"00" pattern.
        String indpago =
                datos.isPagado()
                        ? "01"
                        : "00";

        String mediopago =
                datos.isPagado()
                        ? datos.getMedioPago()
                        : "";

        String indretencion =
                datos.isRetencion()
                        ? "01"
                        : "00";

        FormBody.Builder formData =
                new FormBody.Builder();

        formData.add(
                "accion",
                "CapturaDatosReciboHonorarios"
        );

        // The amount is sent both as total2 and, further down, as cantidad.
        formData.add(
                "total2",
                num.format(datos.getImporte())
        );

        formData.add(
                "retencion2",
                num.format(datos.getImpuestoRenta())
        );

        formData.add(
                "indrenta",
                "A"
        );

        formData.add(
                "gratuito",
                datos.isGratuito() ? "1" : "0"
        );

        formData.add(
                "montoNetoPendientePago",
                ""
        );

        formData.add(
                "numCuotasRhe",
                ""
        );

        formData.add(
                "indgratuito",
                datos.isGratuito() ? "1" : "0"
        );

        formData.add(
                "motivo",
                datos.getDescripcion()
        );

        formData.add(
                "observacion",
                "-"
        );

        formData.add(
                "fecemi",
                datos.getFechaEmision()
        );

        formData.add(
                "indrenta1",
                "A"
        );

        formData.add(
                "indretencion",
                indretencion
        );

        formData.add(
                "indretregimen",
                "0"
        );

        formData.add(
                "indpago",
                indpago
        );

        formData.add(
                "mediopago",
                mediopago
        );

        formData.add(
                "indpagorecibo",
                "0"
        );

        formData.add(
                "moneda",
                datos.getMoneda()
        );

        formData.add(
                "cantidad",
                num.format(
                        datos.getImporte()
                )
        );

        formData.add(
                "mto_aporte_snp",
                num.format(
                        datos.getAporteSNP()
                )
        );

        formData.add(
                "mto_aporte_aporteafp",
                num.format(
                        datos.getAporteAFP()
                )
        );

        formData.add(
                "mto_aporte_comisionafp",
                num.format(
                        datos.getComisionAFP()
                )
        );

        formData.add(
                "mto_aporte_seguroafp",
                num.format(
                        datos.getSeguroAFP()
                )
        );

        formData.add(
                "indexCuota",
                ""
        );

        formData.add(
                "montoCuota",
                "0.0"
        );

        FormBody body =
                formData.build();

        Request.Builder builder =
                new Request.Builder();

        builder.url(emitirRHURL);
        builder.method(
                "POST",
                body
        );

        Request request =
                builder.build();

        Response response =
                client.newCall(request).execute();

        int code =
                response.code();

        try {

            System.out.println(
                    "Paso4 HTTP: " +
                            code
            );

            String responseString =
            response.body().string();

            System.out.println(
                    responseString
            );

            if (!response.isSuccessful()) {

                throw new IOException(
                        "Paso4 HTTP " + code
                );
            }

            return responseString;

        } finally {
            response.close();
        }
    }



    /**
     * Posts the save action with fixed process values and logs the reply through Android's log. As
     * in step 1, a failing status is only reported, so step 6 still runs.
     */
    public void postPaso5() throws IOException {

        FormBody.Builder formData =
                new FormBody.Builder();

        formData.add(
                "accion",
                "GrabaReciboHonorarios"
        );

        formData.add(
                "proceso",
                "31196ALTA"
        );

        formData.add(
                "indicadoralta",
                "PNAT"
        );

        FormBody body = formData.build();

        Request.Builder builder =
                new Request.Builder();

        builder.url(emitirRHURL);
        builder.method(
                "POST",
                body
        );

        Request request =
                builder.build();

        Response response =
                client.newCall(request).execute();

        String res =
                response.body().string();

        int code =
                response.code();

        Log.d(
                "PASO5",
                "HTTP: " + code
        );

        Log.d(
                "PASO5",
                res
        );

        if (!response.isSuccessful()) {

            ErrorLog.report(
                    "Paso5 HTTP "
                            + code
            );
        } else {
            response.close();
        }
    }


    /**
     * Requests the PDF of the receipt just saved and returns its bytes. On a non-success status it
     * logs the code and returns null.
     */
    public byte[] postPaso6() throws IOException {

        FormBody body =
                new FormBody.Builder().add("accion", "descargarrecibopdf1").build();

        Request.Builder builder =
                new Request.Builder();

        builder.url(emitirRHURL);
        builder.method(
                "POST",
                body
        );

        Request request =
                builder.build();

        Response response =
                client.newCall(request).execute();

        if (response.isSuccessful()) {

            String contentDisposition =
                    response.header("Content-Disposition");

            String filename = "";

            if (contentDisposition != null) {

                // Takes the file name from Content-Disposition, with the quotes optional:
                // filename="RH-1.pdf" and filename=RH-1.pdf both give RH-1.pdf. Without a header
                // or a match the name stays empty; it is only logged.
                Matcher matcher =
                        Pattern.compile(
                                        "filename=\"?([^\"]+)\"?"
                                )
                                .matcher(
                                        contentDisposition
                                );

                if (matcher.find()) {

                    filename =
                            matcher.group(1);
                }
            }

            Log.d(
                    "PDF",
                    "Archivo: "
                            + filename
            );

            byte[] pdf =
                    response.body().bytes();

            Log.d(
                    "PDF",
                    "Nombre: "
                            + filename
            );

            Log.d(
                    "PDF",
                    "Tamaño: "
                            + pdf.length
            );

            // Up to the first 20 bytes are logged as ISO-8859-1, which maps each byte to one
            // character, so any content can be shown; a PDF starts with "%PDF". Math.min covers
            // replies shorter than 20 bytes, including empty ones.
            String inicio = new String(
                    pdf,
                    0,
                    Math.min(
                            pdf.length,
                            20
                    ),
                    StandardCharsets.ISO_8859_1
            );

            Log.d(
                    "PDF",
                    "Inicio: "
                            + inicio
            );

            return pdf;

        } else {

            ErrorLog.logHttpError(response.code(), "Paso6 HTTP ");
            response.close();

            return null;
        }
    }

    /**
     * Stores the sign-in data that emitirRecibo passes to login; it must be called before
     * emitirRecibo.
     */
    public void setCredenciales(String ruc, String usuario, String dni, String contrasena) {
        this.rucLogin = ruc;
        this.usuarioLogin = usuario;
        this.dniLogin = dni;
        this.passwordLogin = contrasena;
    }
}
