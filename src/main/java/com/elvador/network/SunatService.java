package com.elvador.network;

import android.util.Log;

import com.elvador.models.FiltroITF;
import com.elvador.models.ITF;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SUNAT portal client working on the given client, normally SunatSession's, so whatever it signs
 * in stays in that session's cookies for every later query.
 */
public class SunatService {

    private static final String TAG =
            "SUNAT_SERVICE";

    private static final String USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 Chrome/139.0.0.0 Safari/537.36";

    private final OkHttpClient client;

    private final CookieManager cookieManager;

    public SunatService(
            OkHttpClient client,
            CookieManager cookieManager
    ) {

        this.client = client;
        this.cookieManager = cookieManager;
    }

    // ================================
    // LOGIN SOL
    // ================================

    /**
     * Tipo "2" signs in with ruc + usuario SOL; any other tipo with the DNI in usuario, and ruc is
     * ignored. The client follows the portal's redirects to the SOL menu, whose page carries the
     * user data copied into SunatUsuario. Returns false when the portal answers anything but that
     * menu (wrong credentials come back as the sign-in page), and on any error.
     */
    public boolean login(
            String tipoLogin,
            String ruc,
            String usuario,
            String clave
    ) {

        boolean porRuc = "2".equals(tipoLogin);

        FormBody.Builder formData =
                new FormBody.Builder();

        formData.add("tipo", porRuc ? "2" : "1");
        formData.add("dni", porRuc ? "" : usuario);
        formData.add("custom_ruc", porRuc ? ruc : "");
        formData.add("j_username", usuario);
        formData.add("j_password", clave);
        formData.add("captcha", "");
        formData.add("originalUrl",
                "https://e-menu.sunat.gob.pe/cl-ti-itmenu/AutenticaMenuInternet.htm");
        formData.add("lang", "es-PE");

        Request request =
                new Request.Builder()
                        .url(SunatConstants.LOGIN_URL)
                        .post(formData.build())
                        .header("User-Agent", USER_AGENT)
                        .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                        .build();

        try (Response response = client.newCall(request).execute()) {

            String urlFinal =
                    response.request().url().toString();

            // A rejected sign-in ends on api-seguridad (the sign-in page), not on the menu.
            if (!response.isSuccessful()
                    || urlFinal.contains("api-seguridad")) {

                Log.e(TAG, "LOGIN RECHAZADO HTTP " + response.code() + " " + urlFinal);

                return false;
            }

            Document menu =
                    Jsoup.parse(
                            response.body().string(),
                            urlFinal
                    );

            String rucMenu = menu.select("#ruc").text().trim();
            String usuarioMenu = menu.select("#usuarioSol").text().trim();

            // The typed values stand in for what the menu page does not show.
            SunatUsuario sunatUsuario = SunatUsuario.getInstance();

            sunatUsuario.setTipoUsuario(porRuc ? "2" : "1");
            sunatUsuario.setRuc(rucMenu.isEmpty() && porRuc ? ruc : rucMenu);
            sunatUsuario.setUsuario(usuarioMenu.isEmpty() && porRuc ? usuario : usuarioMenu);
            sunatUsuario.setNombreCompleto(menu.select("#nombreCompleto").text().trim());

            Log.d(TAG, "LOGIN OK RUC=" + sunatUsuario.getRuc());

            return true;

        } catch (Exception e) {

            Log.e(TAG, "ERROR LOGIN", e);

            return false;
        }
    }

    // ================================
    // RECIBOS POR HONORARIOS
    // ================================

    public boolean irAMenuRHEmisor() {
        return abrirOpcionMenu(SunatConstants.MENU_RH_EMISOR);
    }

    public boolean irAMenuRHReceptor() {
        return abrirOpcionMenu(SunatConstants.MENU_RH_RECEPTOR);
    }

    /**
     * The issued-receipts list page for dd/MM/yyyy dates; "" on failure.
     */
    public String consultarRHEmisor(String desde, String hasta) {
        return new SunatRHService(client, cookieManager).consultarRHEmisor(desde, hasta);
    }

    public String consultarRHReceptor(String desde, String hasta) {
        return new SunatRHService(client, cookieManager).consultarRHReceptor(desde, hasta);
    }

    // ================================
    // ITF
    // ================================

    public boolean irAMenuConsultaITF() {
        return abrirOpcionMenu(SunatConstants.MENU_ITF);
    }

    /**
     * Posts the filter's fields under their own names; the movements page, or null when the
     * portal refuses the query or cannot be reached.
     */
    public String consultarITF(FiltroITF filtro) {

        FormBody.Builder formData =
                new FormBody.Builder();

        formData.add("accion", filtro.getAccion());
        formData.add("tipdocdec", filtro.getTipdocdec());
        formData.add("numdocdec", filtro.getNumdocdec());
        formData.add("ejercicio", filtro.getEjercicio());
        formData.add("ejerciciofin", filtro.getEjerciciofin());

        return enviar(
                new Request.Builder()
                        .url(SunatConstants.CONSULTAR_ITF)
                        .post(formData.build())
                        .header("User-Agent", USER_AGENT)
                        .header("Referer", SunatConstants.MENU_ITF)
                        .build()
        );
    }

    /**
     * One ITF per table row of ten cells, in the columns' order: tipo de documento, RUC and name of
     * the declarant, periodo, codigo de operacion, movimiento, tipo, base, impuesto, contribuyente.
     * Header rows and other tables are skipped.
     */
    public List<ITF> obtenerListadoITF(String html) {

        List<ITF> lista = new ArrayList<>();

        for (Element fila : Jsoup.parse(html).select("tr")) {

            Elements celdas = fila.select("> td");

            if (celdas.size() != 10) {
                continue;
            }

            ITF itf = new ITF();

            itf.setTipoDocumento(celdas.get(0).text().trim());
            itf.setRuc(celdas.get(1).text().trim());
            itf.setDeclarante(celdas.get(2).text().trim());
            itf.setPeriodo(celdas.get(3).text().trim());
            itf.setCodigoOperacion(celdas.get(4).text().trim());
            itf.setMovimiento(celdas.get(5).text().trim());
            itf.setTipo(celdas.get(6).text().trim());
            itf.setBase(celdas.get(7).text().trim());
            itf.setImpuesto(celdas.get(8).text().trim());
            itf.setContribuyente(celdas.get(9).text().trim());

            lista.add(itf);
        }

        return lista;
    }

    // ================================
    // CONTRIBUCIONES Y RETENCIONES
    // ================================

    public boolean IrAMenuContribucionesRetenciones() {
        return abrirOpcionMenu(SunatConstants.MENU_RH_CONTRIBUCIONES);
    }

    /**
     * The report for the yyyyMM range, the JSON ContribucionesParser reads; null on failure. The
     * three flags are the caller's choice of report options; the report is asked for by its
     * period range alone, so they are not sent.
     */
    public String consultarContribucionesRetenciones(
            String desde,
            String hasta,
            boolean opcion1,
            boolean opcion2,
            boolean opcion3
    ) {

        HttpUrl url =
                HttpUrl.get(SunatConstants.CONSULTAR_CONTRIBUCIONES)
                        .newBuilder()
                        .addQueryParameter("periodoDesde", desde)
                        .addQueryParameter("periodoHasta", hasta)
                        .build();

        return enviar(
                new Request.Builder()
                        .url(url)
                        .header("User-Agent", USER_AGENT)
                        .header("Referer", SunatConstants.MENU_RH_CONTRIBUCIONES)
                        .build()
        );
    }

    /**
     * The body of a successful answer that did not end on the sign-in page; null otherwise.
     */
    private String enviar(Request request) {

        try (Response response = client.newCall(request).execute()) {

            if (!response.isSuccessful()
                    || response.request().url().toString().contains("api-seguridad")) {

                Log.e(TAG, "HTTP " + response.code() + " " + request.url());

                return null;
            }

            return response.body().string();

        } catch (Exception e) {

            Log.e(TAG, "ERROR " + request.url(), e);

            return null;
        }
    }

    /**
     * Opens a SOL menu option. False when it is refused or the session has expired, which ends
     * on the sign-in page.
     */
    private boolean abrirOpcionMenu(String url) {

        Request request =
                new Request.Builder()
                        .url(url)
                        .header("User-Agent", USER_AGENT)
                        .build();

        try (Response response = client.newCall(request).execute()) {

            return response.isSuccessful()
                    && !response.request().url().toString().contains("api-seguridad");

        } catch (Exception e) {

            Log.e(TAG, "ERROR MENU " + url, e);

            return false;
        }
    }
}
