/*
 * Runs the work-income sync as a chain of background stages that report to a UI callback. Fee
 * receipts for the current calendar year are read from SUNAT, parsed, given a period where it is
 * blank, and sent with RHSync. ContribucionesSyncModule then runs, and only on its success are
 * deducible expenses fetched, parsed and handed to GastosDeduciblesService. Each stage starts the
 * next only on success, so the first failure stops the chain and is reported through onError.
 * Progress rises from 0 to 100 across the stages, and callback calls made from the worker threads
 * are posted to the activity's UI thread through reportProgreso and reportError.
 */
package com.elvador.sync;

import android.app.Activity;
import android.util.Log;

import com.elvador.models.ReciboHonorarios;
import com.elvador.network.SunatGastoResumen;
import com.elvador.network.SunatGastosDeduciblesParser;
import com.elvador.network.SunatGastosDeduciblesService;
import com.elvador.network.SunatService;
import com.elvador.network.SunatSession;
import com.elvador.security.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.RecibosParser;

public class RentaTrabajoSincronizacionService {

    private static final String TAG = "RENTA_TRABAJO_SYNC";

    /**
     * A run ends with onExito only after the expenses are saved. A failure at any stage calls
     * onError instead, and the later stages are not run.
     */
    public interface Callback {
        void onInicio();
        void onProgreso(String mensaje, int porcentaje);
        void onExito();
        void onError(String mensaje);
    }

    /**
     * Used to build SessionManager and ContribucionesSyncModule, and to post every callback call
     * to the UI thread for the whole run.
     */
    private final Activity activity;

    public RentaTrabajoSincronizacionService(Activity activity) {
        this.activity = activity;
    }

    /**
     * onInicio and the 0% progress are called directly on the caller's thread before the worker
     * starts. A null callback still runs the whole sync, with errors only written to the log.
     */
    public void sincronizar(Callback callback) {
        if (callback != null) {
            callback.onInicio();
            callback.onProgreso(
                    "Preparando información de Renta de Trabajo...",
                    0
            );
        }

        // All network work runs off the calling thread, starting with the session check in
        // runSincronizar.
        new Thread(() -> runSincronizar(callback)).start();
    }

    /**
     * Resolves the user id and hands off to the receipt stage. An id of zero or less counts as
     * having no session, and nothing else runs.
     */
    private void runSincronizar(Callback callback) {
        try {
            SessionManager session = new SessionManager(activity);
            int idUsuario = session.getIdUsuario();

            if (idUsuario <= 0) {
                reportError(
                        callback,
                        "No se encontró una sesión de usuario válida."
                );
                return;
            }

            Log.e(TAG, "========================================");
            Log.e(TAG, "INICIANDO SINCRONIZACIÓN RENTA DE TRABAJO");
            Log.e(TAG, "USUARIO ID = " + idUsuario);
            Log.e(TAG, "========================================");

            sincronizarRecibos(idUsuario, callback);

        } catch (Exception e) {
            // Only failures while building the session or reading the id land here. Errors inside
            // sincronizarRecibos are caught by its own handler.
            Log.e(TAG, "ERROR INICIANDO SINCRONIZACIÓN", e);

            reportError(
                    callback,
                    mensajeError(e, "No se pudo iniciar la sincronización.")
            );
        }
    }

    /**
     * Stage covering 5 to 25 percent. It opens the SUNAT fee-receipt issuer menu with the shared
     * session's client and cookie manager, downloads the HTML for the whole current year, parses
     * it, fills blank periods and posts the list through RHSync before chaining to the
     * contribuciones stage.
     */
    private void sincronizarRecibos(
            int idUsuario,
            Callback callback
    ) {
        try {
            reportProgreso(
                    callback,
                    "Consultando Recibos por Honorarios...",
                    5
            );

            SunatSession sunatSession = SunatSession.getInstance();

            // The shared session must already hold an HTTP client. Without one, the stage stops
            // before any request is made.
            if (sunatSession == null
                    || sunatSession.getClient() == null) {

                reportError(
                        callback,
                        "La sesión SUNAT no está disponible."
                );
                return;
            }

            SunatService sunatService = new SunatService(
                    sunatSession.getClient(),
                    sunatSession.getCookieManager()
            );

            boolean accesoMenu =
                    sunatService.irAMenuRHEmisor();

            // A false result means the menu could not be opened, so the receipt query is not
            // attempted.
            if (!accesoMenu) {
                reportError(
                        callback,
                        "No se pudo ingresar al módulo de Recibos por Honorarios de SUNAT."
                );
                return;
            }

            // The range is always the whole year read from the device clock, in day/month/year
            // form: 01/01/YYYY to 31/12/YYYY.
            Calendar ahora = Calendar.getInstance();
            int anioActual = ahora.get(Calendar.YEAR);

            String desde = "01/01/" + anioActual;
            String hasta = "31/12/" + anioActual;

            Log.e(TAG, "RH DESDE = " + desde);
            Log.e(TAG, "RH HASTA = " + hasta);

            reportProgreso(
                    callback,
                    "Obteniendo Recibos por Honorarios desde SUNAT...",
                    10
            );

            String html = sunatService.consultarRHEmisor(
                    desde,
                    hasta
            );

            // HTML that is only whitespace is treated the same as no reply.
            if (html == null || html.trim().isEmpty()) {
                reportError(
                        callback,
                        "SUNAT no devolvió información de Recibos por Honorarios."
                );
                return;
            }

            reportProgreso(
                    callback,
                    "Procesando Recibos por Honorarios...",
                    15
            );

            ArrayList<ReciboHonorarios> recibos =
                    RecibosParser.parsearRecibos(html);

            /*
             * Completar los periodos faltantes.
             * Esto NO cambia lo que ya vino desde SUNAT;
             * solo agrega el periodo cuando viene vacío.
             */
            for (int i = 0; i < recibos.size(); i++) {
                // Null entries are skipped, but they still take up a list position. With the list
                // [a, null, b], receipt b gets indice 2.
                ReciboHonorarios rh = recibos.get(i);

                if (rh == null) {
                    continue;
                }

                rh.setIndice(i);

                // Only a blank period is filled in, so periods that came from SUNAT are kept. If
                // the emission date has neither supported format, the helper returns an empty
                // string and the receipt keeps its blank period.
                if (rh.getPeriodo() == null
                        || rh.getPeriodo().trim().isEmpty()) {

                    String periodo = obtenerPeriodoDesdeFecha(
                            rh.getFechaEmision()
                    );

                    if (periodo != null && !periodo.isEmpty()) {
                        rh.setPeriodo(periodo);

                        Log.e(
                                TAG,
                                "PERIODO ASIGNADO → "
                                        + rh.getNumeroDocumento()
                                        + " = "
                                        + periodo
                        );
                    }
                }
            }

            Log.e(
                    TAG,
                    "RH ENCONTRADOS = " + recibos.size()
            );

            reportProgreso(
                    callback,
                    "Registrando Recibos por Honorarios...",
                    20
            );

            // A null result and a result with ok set to false are separate failures. The second
            // one uses the server's first alert as the message when it has text.
            SyncResult resultado =
                    RHSync.enviar(recibos);

            if (resultado == null) {
                reportError(
                        callback,
                        "No se recibió respuesta al registrar los Recibos por Honorarios."
                );
                return;
            }

            if (!resultado.ok) {
                reportError(
                        callback,
                        obtenerMensajeSync(
                                resultado,
                                "No se pudieron registrar los Recibos por Honorarios."
                        )
                );
                return;
            }

            Log.e(
                    TAG,
                    "RH SINCRONIZADOS CORRECTAMENTE"
            );

            reportProgreso(
                    callback,
                    "Recibos por Honorarios actualizados correctamente.",
                    25
            );

            // This call is still inside the try, so an exception thrown while the contribuciones
            // module is starting is caught here. It is reported with the receipts message unless
            // it carries a message of its own.
            sincronizarContribuciones(callback);

        } catch (Exception e) {
            Log.e(TAG, "ERROR SINCRONIZANDO RECIBOS", e);

            reportError(
                    callback,
                    mensajeError(
                            e,
                            "No se pudieron sincronizar los Recibos por Honorarios."
                    )
            );
        }
    }

    /**
     * Ejecuta el módulo de Contribuciones de 5ta Categoría como parte del proceso.
     */
    private void sincronizarContribuciones(Callback callback) {
        // Stage covering 30 to 60 percent. The module's own 0 to 100 progress is squeezed into
        // this band, and its success hands off to the expenses stage on a new thread.
        reportProgreso(
                callback,
                "Sincronizando Contribuciones de 5ta Categoría...",
                30
        );

        ContribucionesSyncModule modulo =
                new ContribucionesSyncModule(activity);

        modulo.sincronizar(new SyncCallback() {

            @Override
            public void onStart() {
                reportProgreso(
                        callback,
                        "Iniciando Contribuciones de 5ta Categoría...",
                        30
                );
            }

            @Override
            public void onProgress(int porcentaje) {
                // Clamps the module's value to 0..100 and maps it onto 30..60 with integer
                // division. For example, 50 gives 30 + 50*30/100 = 45, and 99 gives 30 + 2970/100
                // = 59, so 60 is only reached at 100.
                int total = 30 + (
                        Math.max(0, Math.min(100, porcentaje)) * 30 / 100
                );

                String mensaje;

                // The message is chosen from the raw, unclamped value. A value above 100 still
                // reads as finished, and a negative value reads as the login step.
                if (porcentaje <= 20) {
                    mensaje = "Ingresando a SUNAT para consultar Contribuciones...";
                } else if (porcentaje <= 45) {
                    mensaje = "Consultando Contribuciones de enero a junio...";
                } else if (porcentaje <= 75) {
                    mensaje = "Consultando Contribuciones del segundo periodo...";
                } else if (porcentaje < 100) {
                    mensaje = "Registrando Contribuciones de 5ta Categoría...";
                } else {
                    mensaje = "Contribuciones de 5ta actualizadas.";
                }

                reportProgreso(
                        callback,
                        mensaje,
                        total
                );
            }

            @Override
            public void onSuccess(SyncResult resultado) {
                // Works like the receipt stage: a null result and a result that is not ok each
                // stop the chain with their own message.
                if (resultado == null) {
                    reportError(
                            callback,
                            "No se recibió respuesta al sincronizar Contribuciones."
                    );
                    return;
                }

                if (!resultado.ok) {
                    reportError(
                            callback,
                            obtenerMensajeSync(
                                    resultado,
                                    "No se pudieron registrar las Contribuciones de 5ta Categoría."
                            )
                    );
                    return;
                }

                Log.e(
                        TAG,
                        "CONTRIBUCIONES SINCRONIZADAS CORRECTAMENTE"
                );

                // The expenses stage starts only from this success path, so an error reported by
                // the module never reaches it.
                reportProgreso(
                        callback,
                        "Contribuciones de 5ta actualizadas correctamente.",
                        60
                );

                // Los Gastos Deducibles se consultan en un hilo aparte.
                new Thread(
                        () -> runSincronizarGastos(callback)
                ).start();
            }

            @Override
            public void onError(String mensaje) {
                // A blank message from the module is replaced with the contribuciones default
                // rather than the generic text from reportError.
                reportError(
                        callback,
                        (mensaje == null || mensaje.trim().isEmpty())
                                ? "No se pudieron sincronizar las Contribuciones de 5ta Categoría."
                                : mensaje
                );
            }
        });
    }

    /**
     * Consulta en SUNAT los Gastos Deducibles del año actual y los registra.
     */
    private void runSincronizarGastos(Callback callback) {
        // Stage covering 65 to 100 percent. Unlike the receipt stage, it does not use the
        // session's HTTP client. It passes the RUC and the SOL user and password to
        // SunatGastosDeduciblesService, then hands the parsed summary, with the user id and year,
        // to GastosDeduciblesService.guardar.
        try {
            reportProgreso(
                    callback,
                    "Consultando Gastos Deducibles...",
                    65
            );

            // The user id is read again here rather than passed from the receipt stage. An id of
            // zero or less stops this stage.
            SessionManager session = new SessionManager(activity);
            int idUsuario = session.getIdUsuario();

            if (idUsuario <= 0) {
                reportError(
                        callback,
                        "No se encontró el usuario para registrar Gastos Deducibles."
                );
                return;
            }

            // The year goes to SUNAT as its decimal string and to guardar as an int.
            int anio = Calendar.getInstance().get(Calendar.YEAR);

            SunatSession sunatSession = SunatSession.getInstance();

            if (sunatSession == null) {
                reportError(
                        callback,
                        "La sesión SUNAT no está disponible para Gastos Deducibles."
                );
                return;
            }

            String ruc = sunatSession.getRuc();
            String user = sunatSession.getUsuarioSOL();
            String clave = sunatSession.getClaveSOL();

            // All three credentials must be non-blank. If any one is missing, the stage stops
            // before it makes any SUNAT request.
            if (ruc == null || ruc.trim().isEmpty()
                    || user == null || user.trim().isEmpty()
                    || clave == null || clave.trim().isEmpty()) {
                reportError(
                        callback,
                        "No están disponibles las credenciales SUNAT para consultar Gastos Deducibles."
                );
                return;
            }

            SunatGastosDeduciblesService servicioGastos =
                    new SunatGastosDeduciblesService();

            reportProgreso(
                    callback,
                    "Obteniendo Gastos Deducibles desde SUNAT...",
                    70
            );

            String html = servicioGastos.obtenerGastosDeducibles(
                    ruc,
                    user,
                    clave,
                    String.valueOf(anio)
            );

            if (html == null || html.trim().isEmpty()) {
                reportError(
                        callback,
                        "SUNAT no devolvió información de Gastos Deducibles."
                );
                return;
            }

            reportProgreso(
                    callback,
                    "Procesando Gastos Deducibles...",
                    75
            );

            List<SunatGastoResumen> gastos =
                    SunatGastosDeduciblesParser.parsearResumen(html);

            // A null list means the HTML could not be interpreted. An empty list is accepted and
            // still passed to guardar with zero expenses.
            if (gastos == null) {
                reportError(
                        callback,
                        "No se pudo interpretar la información de Gastos Deducibles."
                );
                return;
            }

            Log.e(
                    TAG,
                    "GASTOS ENCONTRADOS = " + gastos.size()
            );

            reportProgreso(
                    callback,
                    "Registrando Gastos Deducibles...",
                    85
            );

            GastosDeduciblesService servicioLocal =
                    new GastosDeduciblesService();

            // No return value is checked here. Success is assumed unless guardar throws, and the
            // catch below reports that case.
            servicioLocal.guardar(
                    idUsuario,
                    anio,
                    gastos
            );

            Log.e(
                    TAG,
                    "GASTOS DEDUCIBLES SINCRONIZADOS CORRECTAMENTE"
            );

            reportProgreso(
                    callback,
                    "Gastos Deducibles actualizados correctamente.",
                    95
            );

            // 95 and then 100 are posted back to back, so the UI shows the completion text just
            // before onExito.
            reportProgreso(
                    callback,
                    "Información actualizada. Preparando determinación...",
                    100
            );

            Log.e(TAG, "========================================");
            Log.e(TAG, "SINCRONIZACIÓN RENTA DE TRABAJO COMPLETADA");
            Log.e(TAG, "========================================");

            // onExito is posted to the same UI queue after the 100% update, so it runs after that
            // update.
            if (callback != null) {
                activity.runOnUiThread(
                        callback::onExito
                );
            }

        } catch (Exception e) {
            Log.e(TAG, "ERROR SINCRONIZANDO GASTOS DEDUCIBLES", e);

            reportError(
                    callback,
                    mensajeError(
                            e,
                            "No se pudieron sincronizar los Gastos Deducibles."
                    )
            );
        }
    }

    /**
     * Does nothing when the callback is null. The value is clamped to 0..100 before posting, so
     * 120 becomes 100 and -5 becomes 0.
     */
    private void reportProgreso(
            Callback callback,
            String mensaje,
            int porcentaje
    ) {
        if (callback == null) {
            return;
        }

        int valor = Math.max(
                0,
                Math.min(100, porcentaje)
        );

        activity.runOnUiThread(() ->
                callback.onProgreso(
                        mensaje,
                        valor
                )
        );
    }

    /**
     * The error is always logged, even when there is no callback. A null or blank message becomes
     * the generic sync-failure text.
     */
    private void reportError(
            Callback callback,
            String mensaje
    ) {
        String error = mensaje;

        if (error == null || error.trim().isEmpty()) {
            error = "No se pudo completar la sincronización.";
        }

        Log.e(TAG, "ERROR = " + error);

        if (callback != null) {
            // The value is copied into a final local because error is reassigned above, and a
            // lambda can only capture an effectively final variable.
            final String mensajeFinal = error;
            activity.runOnUiThread(() ->
                    callback.onError(mensajeFinal)
            );
        }
    }

    /**
     * Builds a yyyyMM period from either DD/MM/YYYY or YYYY-MM-DD; both give YYYYMM. A date that
     * is blank or has any other shape returns an empty string, never null.
     */
    private String obtenerPeriodoDesdeFecha(
            String fecha
    ) {
        if (fecha == null || fecha.trim().isEmpty()) {
            return "";
        }

        String valor = fecha.trim();

        try {
            // The pattern guarantees exactly ten characters, so the substring at 3..5 is the month
            // and the one at 6..10 is the year, and neither index can go out of range.
            if (valor.matches("\\d{2}/\\d{2}/\\d{4}")) {
                String mes =
                        valor.substring(3, 5);
                String anio =
                        valor.substring(6, 10);

                return anio.concat(mes);
            }

            if (valor.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return valor.substring(0, 4)
                        .concat(valor.substring(5, 7));
            }

        } catch (Exception e) {
            Log.e(
                    TAG,
                    "ERROR OBTENIENDO PERIODO DESDE FECHA: " + valor,
                    e
            );
        }

        return "";
    }

    /**
     * Only the first alert is used. If it is null or blank, the default is returned even when
     * later alerts have text.
     */
    private String obtenerMensajeSync(
            SyncResult resultado,
            String porDefecto
    ) {
        if (resultado != null
                && resultado.alertas != null
                && !resultado.alertas.isEmpty()) {

            String alerta =
                    resultado.alertas.get(0);

            if (alerta != null
                    && !alerta.trim().isEmpty()) {
                return alerta;
            }
        }

        return porDefecto;
    }

    /**
     * Prefers the exception's own message over the stage default. A message made only of spaces
     * counts as missing.
     */
    private String mensajeError(
            Exception e,
            String porDefecto
    ) {
        if (e != null) {
            String mensaje =
                    e.getMessage();

            if (mensaje != null && !mensaje.trim().isEmpty()) {
                return mensaje;
            }
        }

        return porDefecto;
    }
}
