/*
 * Runs a contributions-and-retentions sync on a background thread and reports progress and results
 * through a SyncCallback. It enters the SUNAT menu and queries January–June of the current year.
 * From August on, it also queries July through the previous month. It parses the returned HTML
 * into rows and splits them by tax code into 5ta-category rows and CAS rows. The 5ta rows are
 * posted as JSON to the server, and the CAS rows are turned into ReciboHonorarios and sent through
 * RHSync. The last split lists stay in two fields that the getters expose. onStart and the first
 * progress values run on the caller's thread, later onProgress calls run on the worker, and
 * onError and onSuccess are posted to the UI thread.
 */
package com.elvador.sync;

import android.app.Activity;
import android.util.Log;

import com.elvador.models.ContribucionRetencion;
import com.elvador.models.ContribucionesResponse;
import com.elvador.models.ReciboHonorarios;
import com.elvador.network.SunatService;
import com.elvador.network.SunatSession;
import com.elvador.security.SessionManager;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ContribucionesParser;

public class ContribucionesSyncModule implements ISyncModule {

    private static final String TAG = "CONTRIB_SYNC";
    /**
     * Used both to build the SessionManager and to post callback results back to the UI thread
     * with runOnUiThread.
     */
    private final Activity activity;
    /**
     * 5ta-category rows (code 030502) from the most recent run that reached the split step; it
     * starts as an empty list, so the getter never returns null before the first sync.
     */
    private List<ContribucionRetencion> ultimaLista = new ArrayList<>();
    /**
     * CAS rows from the most recent split, already converted to ReciboHonorarios; they are
     * replaced before any upload, so they reflect the query even if a later send fails.
     */
    private List<ReciboHonorarios> ultimaListaCas = new ArrayList<>();
    public ContribucionesSyncModule(Activity activity) {
        this.activity = activity;
    }
    /**
     * Maps each CAS row to a fee receipt: the order number fills both the document number and the
     * number, the gross is the taxable base, the contribution becomes the income tax, and AFP, SNP
     * and pending amounts are fixed at zero. A null list yields an empty list and null rows are
     * skipped. Example: base 3000 and contribution 240 give importe 3000, impuestoRenta 240 and
     * rentaNeta 2760.
     */
    private List<ReciboHonorarios> convertirCasARecibos(List<ContribucionRetencion> listaCas) {

        List<ReciboHonorarios> resultado = new ArrayList<>();

        if (listaCas == null) return resultado;

        for (ContribucionRetencion cas : listaCas) {

            if (cas == null) continue;

            double baseImponible = obtenerDouble(cas.getBaseImponible());

            double montoAporta = obtenerDouble(cas.getMontoAporta());

            // Example: base 1500 and contribution 1800 would give -300, which is clamped to 0.
            double rentaNeta = Math.max(0, baseImponible - montoAporta);

            ReciboHonorarios recibo = new ReciboHonorarios();

            String orden = String.valueOf(cas.getNumeroOrden());

            recibo.setNumeroDocumento(orden);
            recibo.setNumero(orden);
            recibo.setFechaEmision(cas.getFechaPresentacion());
            recibo.setEstado("NO ANULADO");

            recibo.setRazonSocial(cas.getEmpleador());
            recibo.setNumeroIdentificacion(cas.getRuc());

            recibo.setMoneda("SOLES");

            recibo.setImporte(baseImponible);
            recibo.setImpuestoRenta(montoAporta);

            // RENTA_NETA se guarda como base imponible - aporte, sin bajar de cero.
            recibo.setRentaNeta(rentaNeta);

            recibo.setAporteAFP(0.0);
            recibo.setAporteSNP(0.0);
            recibo.setMontoPendientePago(0.0);

            recibo.setTipoRenta("CAS");
            recibo.setPeriodo(cas.getPeriodo());

            recibo.setPdf(null);
            recibo.setNombrePdf(null);

            resultado.add(recibo);
        }

        return resultado;
    }

    /**
     * Walks the cause chain from the given error down to its root and returns true as soon as any
     * link is a socket, timeout, connection, route or unknown-host exception. For example, a
     * RuntimeException wrapping an IOException caused by SocketTimeoutException returns true. It
     * returns false when no link matches or the error is null.
     */
    private boolean esErrorDeConexion(Throwable error) {

        Throwable actual = error;

        while (actual != null) {

            if (actual instanceof java.net.SocketTimeoutException) {
                return true;
            }

            if (actual instanceof java.net.ConnectException) {
                return true;
            }

            if (actual instanceof java.net.UnknownHostException) {
                return true;
            }

            if (actual instanceof java.net.NoRouteToHostException) {
                return true;
            }

            if (actual instanceof java.net.SocketException) {
                return true;
            }

            actual = actual.getCause();
        }

        return false;
    }
    @Override
    public void sincronizar(SyncCallback callback) {
        // These first calls run on the caller's thread before the worker starts, so the UI can
        // show activity right away.
        if (callback != null) {
            callback.onStart();
            callback.onProgress(5);
        }

        new Thread(() -> {
            try {
                Log.d(TAG, "======================================");
                Log.d(TAG, "INICIANDO SINCRONIZACIÓN");
                Log.d(TAG, "CONTRIBUCIONES Y RETENCIONES");
                Log.d(TAG, "======================================");

                // The session user id goes into the JSON payload; a value of zero or less stops
                // the sync before any network call.
                SessionManager sessionManager = new SessionManager(activity);
                int idUsuario = sessionManager.getIdUsuario();

                Log.d(TAG, "ID USUARIO = " + idUsuario);

                if (idUsuario <= 0) {
                    if (callback != null) {
                        activity.runOnUiThread(() ->
                                callback.onError("No se encontró el usuario de la sesión.")
                        );
                    }
                    return;
                }

                if (callback != null) {
                    // Progress calls from here on are made directly on the worker thread, not
                    // posted through runOnUiThread like the error and success callbacks.
                    callback.onProgress(10);
                }

                // Builds the service on the HTTP client and cookie manager held by the
                // SunatSession singleton, so the menu step and both queries share the same
                // connection state.
                SunatSession session = SunatSession.getInstance();

                SunatService sunatService =
                        new SunatService(
                                session.getClient(),
                                session.getCookieManager()
                        );

                Log.d(TAG, "INGRESANDO AL MENÚ DE CONTRIBUCIONES");

                // The queries run only after this returns true; on false the sync reports an error
                // and ends without querying.
                boolean ingresoMenu = sunatService.IrAMenuContribucionesRetenciones();

                if (!ingresoMenu) {
                    Log.e(TAG, "NO SE PUDO INGRESAR AL MENÚ SUNAT");

                    if (callback != null) {
                        activity.runOnUiThread(() ->
                                callback.onError(
                                        "No se pudo ingresar al módulo de Contribuciones y Retenciones de SUNAT."
                                )
                        );
                    }
                    return;
                }

                Log.d(TAG, "MENÚ SUNAT OK");

                if (callback != null) {
                    callback.onProgress(20);
                }

                Calendar calendar = Calendar.getInstance();

                int anioActual = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added to get 1–12; the value gates
                // consulta 2 below.
                int mesActual = calendar.get(Calendar.MONTH) + 1;

                // The closing period is the previous month, not the current one. Consulta 2 only
                // runs from August on, once July is closed, so this never crosses into the previous
                // year when it is used. For October, consulta 2 asks for YYYY07 to YYYY09.
                YearMonth ultimoPeriodoSunat = YearMonth.now().minusMonths(1);

                int anioUltimoPeriodo = ultimoPeriodoSunat.getYear();
                int mesUltimoPeriodo = ultimoPeriodoSunat.getMonthValue();

                Log.d(TAG, "AÑO ACTUAL = " + anioActual);
                Log.d(TAG, "MES ACTUAL = " + mesActual);
                Log.d(TAG, "ÚLTIMO PERÍODO SUNAT = " + ultimoPeriodoSunat);

                // In 2024 the first range is 202401 to 202406, always the first half of the
                // current year regardless of today's month.
                String desde1 = String.format(
                        Locale.US,
                        "%04d01",
                        anioActual
                );

                String hasta1 = String.format(
                        Locale.US,
                        "%04d06",
                        anioActual
                );

                String desde2 = String.format(
                        Locale.US,
                        "%04d07",
                        anioActual
                );

                // Unlike the other bounds, this one uses the year and month of the previous month.
                // Example: in August 2024 the second range is 202407 to 202407.
                String hasta2 = String.format(
                        Locale.US,
                        "%04d%02d",
                        anioUltimoPeriodo,
                        mesUltimoPeriodo
                );

                // Collects the rows from both queries in query order; duplicates across the two
                // ranges are not removed.
                List<ContribucionRetencion> listaCompleta = new ArrayList<>();

                // ==========================================
                // CONSULTA 1
                // ==========================================

                Log.d(TAG, "======================================");
                Log.d(TAG, "CONSULTA SUNAT 1");
                Log.d(TAG, "DESDE = " + desde1);
                Log.d(TAG, "HASTA = " + hasta1);
                Log.d(TAG, "======================================");

                String html1 = sunatService.consultarContribucionesRetenciones(desde1, hasta1, true, false, true);

                // A null or blank page is only logged, so the sync continues and consulta 1 simply
                // adds no rows.
                if (html1 != null && !html1.trim().isEmpty()) {

                    ContribucionesResponse response1 =
                            ContribucionesParser.parsear(html1);

                    if (response1.getLista() != null) {

                        listaCompleta.addAll(
                                response1.getLista()
                        );

                        Log.d(
                                TAG,
                                "REGISTROS CONSULTA 1 = " +
                                        response1.getLista().size()
                        );

                    } else {

                        Log.d(
                                TAG,
                                "CONSULTA 1 SIN REGISTROS"
                        );
                    }

                } else {

                    Log.e(
                            TAG,
                            "HTML CONSULTA 1 VACÍO"
                    );
                }

                if (callback != null) {
                    callback.onProgress(45);
                }

                // ==========================================
                // CONSULTA 2
                // ==========================================

                if (mesActual >= 8) {

                    Log.d(TAG, "======================================");
                    Log.d(TAG, "CONSULTA SUNAT 2");
                    Log.d(TAG, "DESDE = " + desde2);
                    Log.d(TAG, "HASTA = " + hasta2);
                    Log.d(TAG, "======================================");

                    String html2 = sunatService.consultarContribucionesRetenciones(desde2, hasta2, true, false, true);

                    // As with consulta 1, an empty page here is logged and skipped instead of
                    // failing the sync.
                    if (html2 != null && !html2.trim().isEmpty()) {

                        ContribucionesResponse response2 =
                                ContribucionesParser.parsear(html2);

                        if (response2.getLista() != null) {

                            listaCompleta.addAll(
                                    response2.getLista()
                            );

                            Log.d(
                                    TAG,
                                    "REGISTROS CONSULTA 2 = " +
                                            response2.getLista().size()
                            );

                        } else {

                            Log.d(
                                    TAG,
                                    "CONSULTA 2 SIN REGISTROS"
                            );
                        }

                    } else {

                        Log.e(
                                TAG,
                                "HTML CONSULTA 2 VACÍO"
                        );
                    }

                } else {

                    Log.d(TAG, "MES ACTUAL MENOR A 7");
                    Log.d(TAG, "NO SE REALIZA CONSULTA 2");
                }

                if (callback != null) {
                    callback.onProgress(60);
                }

                Log.d(TAG, "======================================");
                Log.d(TAG, "TOTAL REGISTROS SUNAT = " + listaCompleta.size());
                Log.d(TAG, "======================================");

                // ==========================================
                // SEPARAR RENTA 5TA Y RECIBOS CAS
                // ==========================================

                List<ContribucionRetencion> listaRenta5ta = new ArrayList<>();
                List<ContribucionRetencion> listaCasOrigen = new ArrayList<>();

                // The first pass gathers the normalized order numbers of every 052100 row, so the
                // second pass can keep a 030402 row only when that order number is present here.
                Set<String> ordenesCas = new HashSet<>();

                for (ContribucionRetencion item : listaCompleta) {
                    if (item == null || item.getCodigoTributo() == null) continue;

                    String codigo = item.getCodigoTributo().trim();

                    if ("052100".equals(codigo)) {
                        // Orders are compared after removing all whitespace, so " 12 34 " and
                        // "1234" count as the same order.
                        String orden = normalizarOrden(String.valueOf(item.getNumeroOrden()));
                        if (!orden.isEmpty()) {
                            ordenesCas.add(orden);
                        }
                    }
                }

                // Only 030502 rows go to listaRenta5ta, which is logged as renta 5ta. 030402 rows
                // are kept only when their normalized order also appears under 052100. Rows with
                // any other code, or with no code, are dropped.
                for (ContribucionRetencion item : listaCompleta) {

                    if (item == null || item.getCodigoTributo() == null){
                        continue;
                    }

                    String codigo = item.getCodigoTributo().trim();

                    if ("030502".equals(codigo)){
                        listaRenta5ta.add(item);
                        continue;
                    }

                    if ("030402".equals(codigo)){
                        String orden = normalizarOrden(String.valueOf(item.getNumeroOrden()));
                        if("030402".equals(codigo) && !orden.isEmpty() && ordenesCas.contains(orden)){
                            listaCasOrigen.add(item);
                        }
                    }
                }

                // Both fields are replaced here, before any upload, so the getters return this
                // run's rows even if a later send fails.
                ultimaListaCas = convertirCasARecibos(listaCasOrigen);
                ultimaLista = listaRenta5ta;

                Log.d(TAG, "======================================");
                Log.d(TAG, "TOTAL RENTA 5TA = " + listaRenta5ta.size());
                Log.d(TAG, "======================================");

                if (callback != null) {
                    callback.onProgress(70);
                }

                // This default result stands for the case with no 5ta rows, so a run with only CAS
                // rows, or none at all, still counts as successful.
                SyncResult resultado = new SyncResult();
                resultado.ok = true;
                // ==========================================
                // SI HAY RENTA 5TA, ENVIAR A CONTRIBUCIONES
                // ==========================================
                if (!listaRenta5ta.isEmpty()) {
                    // The payload pairs the session user id with the converted rows under the keys
                    // "usuario" and "contribuciones".
                    JSONArray contribuciones =
                            ContribucionJsonConverter.convertir(
                                    listaRenta5ta
                            );

                    JSONObject json =
                            new JSONObject();

                    json.put("usuario", idUsuario);
                    json.put("contribuciones", contribuciones);

                    if (callback != null) {
                        callback.onProgress(80);
                    }

                    SyncService syncService = new SyncService();

                    String url = "https://servidor.example/api/contribuciones/guardar.php";

                    String respuesta = syncService.enviar(
                                    url,
                                    json.toString()
                            );

                    // The server reply replaces the default result; a null parse is turned into a
                    // failed result carrying one alert, so the check below treats it as an error.
                    resultado = SyncParser.parse(respuesta);

                    if (resultado == null) {
                        resultado = new SyncResult();
                        resultado.ok = false;
                        resultado.alertas.add("Respuesta inválida del servidor.");
                    }

                    if (!resultado.ok) {
                        if (callback != null) {
                            // resultado is reassigned above, so the lambda needs this final copy
                            // to capture it.
                            final SyncResult resultadoError = resultado;
                            activity.runOnUiThread(() ->
                                    showSaveError(callback, resultadoError)
                            );
                        }

                        // A failed 5ta save ends the sync here, so the CAS receipts are not sent
                        // in that run.
                        return;
                    }
                }


                // ==========================================
                // SI HAY CAS, ENVIAR A RECIBOS HONORARIOS
                // ==========================================
                if (!ultimaListaCas.isEmpty()) {

                    if (callback != null) {
                        callback.onProgress(92);
                    }

                    SyncResult resultadoCas =
                            RHSync.enviar(ultimaListaCas);

                    // A null or failed CAS result reports its first non-blank alert, or the fixed
                    // CAS message, and ends without success.
                    if (resultadoCas == null || !resultadoCas.ok) {

                        String mensajeCas =
                                obtenerMensajeResultado(
                                        resultadoCas,
                                        "No se pudieron registrar los Recibos por Honorarios CAS."
                                );

                        if (callback != null) {
                            activity.runOnUiThread(() ->
                                    callback.onError(mensajeCas)
                            );
                        }

                        return;
                    }

                    // The CAS counts are added to the 5ta save result, or to the default result
                    // when there were no 5ta rows, so onSuccess reports the totals of both
                    // uploads.
                    resultado.insertados += resultadoCas.insertados;
                    resultado.actualizados += resultadoCas.actualizados;
                    resultado.omitidos += resultadoCas.omitidos;
                }

                if (callback != null) {
                    // A final copy, again because the lambda cannot capture the reassigned
                    // variable.
                    final SyncResult resultadoFinal = resultado;
                    activity.runOnUiThread(() ->
                            showSuccess(callback, resultadoFinal)
                    );
                }

            } catch (Exception error) {

                Log.e(TAG, "ERROR EN SINCRONIZACIÓN", error);

                final String mensajeError;

                // Any network-level cause in the chain gets a fixed connectivity message.
                // Otherwise the exception's own message is shown if it is not blank, and a generic
                // text is used when it is.
                if (esErrorDeConexion(error)) {
                    mensajeError =
                            "No pudimos comunicarnos con el servidor.\n\n" +
                                    "Verifica tu conexión a Internet e inténtalo nuevamente.";
                } else {
                    mensajeError =
                            error.getMessage() != null &&
                                    !error.getMessage().trim().isEmpty()
                                    ? error.getMessage()
                                    : "No fue posible completar la sincronización.";
                }

                if (callback != null) {
                    activity.runOnUiThread(() ->
                            callback.onError(mensajeError)
                    );
                }
            }

        }).start();
    }

    // ==========================================
    // UI
    // ==========================================

    private void showSuccess(
            SyncCallback callback,
            SyncResult resultado
    ) {
        // Runs on the UI thread because it is only called through runOnUiThread; it sets progress
        // to 100 before handing over the result.
        callback.onProgress(100);
        callback.onSuccess(resultado);
    }

    private void showSaveError(
            SyncCallback callback,
            SyncResult resultado
    ) {
        // Uses the server's first alert when there is one, so the user sees the server's reason
        // instead of the generic 5ta message.
        String mensaje =
                obtenerMensajeResultado(
                        resultado,
                        "No se pudieron guardar las contribuciones de 5ta categoría."
                );

        callback.onError(mensaje);
    }

    // ==========================================
    // HELPERS
    // ==========================================

    private static String normalizarOrden(String orden) {
        // Null becomes an empty string, which the callers treat as "no order" and skip.
        if (orden == null) return "";
        return orden.trim().replaceAll("\\s+", "");
    }

    /**
     * Reads numbers directly and parses anything else as text after removing commas. Example:
     * "1,234.50" gives 1234.5. Null, blank or unparsable input gives 0, so bad amounts count as
     * zero and are never thrown.
     */
    private double obtenerDouble(Object valor) {
        if (valor == null) return 0;
        if (valor instanceof Number) return ((Number) valor).doubleValue();
        try {
            String texto = String.valueOf(valor).trim().replace(",", "");
            if (texto.isEmpty()) return 0;
            return Double.parseDouble(texto);
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Returns the first alert only when the result, its alert list and that first alert are all
     * non-null and non-blank; otherwise it returns the supplied default. Later alerts are ignored.
     */
    private String obtenerMensajeResultado(
            SyncResult resultado,
            String mensajePorDefecto
    ) {
        if (resultado != null &&
                resultado.alertas != null &&
                !resultado.alertas.isEmpty()) {

            String mensaje = resultado.alertas.get(0);

            if (mensaje != null &&
                    !mensaje.trim().isEmpty()) {
                return mensaje;
            }
        }

        return mensajePorDefecto;
    }

    /**
     * Returns the field itself, not a copy, so the caller sees the list from the latest run.
     */
    public List<ContribucionRetencion> getUltimaLista() {
        return ultimaLista;
    }
    /**
     * Same as above for the CAS receipts; it is empty until a sync reaches the split step.
     */
    public List<ReciboHonorarios> getUltimaListaCas() {
        return ultimaListaCas;
    }
}
