package com.elvador.network;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;

import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the deductible-expenses query of SUNAT. It signs in with the SOL credentials on its own
 * client and cookie jar (the SunatRHClient login), not on the app's SUNAT session.
 */
public class SunatGastosDeduciblesService {

    private static final String CONSULTA_URL =
            "https://ww1.sunat.gob.pe/ol-ti-itgastosdeducibles/consulta.htm";

    /** Rubro codes of the query, in the order of the category cards. */
    public static final String HOTELES = "HR";
    public static final String PROFESIONALES = "SP";
    public static final String ALQUILER = "AI";
    public static final String ESSALUD = "ES";

    private OkHttpClient client;

    public SunatGastosDeduciblesService() {
    }

    /** The year's summary: one object per rubro, as parsearResumen reads it. */
    public String obtenerGastosDeducibles(String ruc, String usuarioSOL, String claveSOL, String anio) throws IOException {
        login(ruc, usuarioSOL, claveSOL);
        return consultar(anio, "resumen", null);
    }

    /** The detail of one rubro (HR, SP, AI, ES); needs a login done by obtenerGastosDeducibles. */
    public String obtenerDetalle(String anio, String rubro) throws IOException {
        return consultar(anio, "detalle", rubro);
    }

    /** The observed receipts of one rubro; needs a login done by obtenerGastosDeducibles. */
    public String obtenerObservados(String anio, String rubro) throws IOException {
        return consultar(anio, "observados", rubro);
    }

    private void login(String ruc, String usuarioSOL, String claveSOL) throws IOException {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        client = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(cookieManager)).build();
        if (!new SunatRHClient(client, cookieManager).login(ruc, usuarioSOL, "", claveSOL)) {
            throw new IOException("No se pudo iniciar sesión en SUNAT.");
        }
    }

    private String consultar(String anio, String accion, String rubro) throws IOException {
        HttpUrl.Builder url = HttpUrl.get(CONSULTA_URL).newBuilder()
                .addQueryParameter("anio", anio)
                .addQueryParameter("accion", accion);
        if (rubro != null) {
            url.addQueryParameter("rubro", rubro);
        }
        try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("SUNAT respondió HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
