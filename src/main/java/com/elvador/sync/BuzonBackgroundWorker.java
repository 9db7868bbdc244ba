/*
 * Background job that checks the SUNAT mailbox and posts a system notification for each entry not
 * seen before. It reuses the SunatSession singleton's client and opens the mailbox through
 * BuzonSync. It then fetches two lists, "1" logged as messages and "2" logged as notifications,
 * and compares each entry's id with sets stored in SharedPreferences. The first run only records
 * ids, so an existing backlog is not announced; later runs notify for ids not yet stored. Both
 * sets and an initialized flag are written back at the end of each successful pass.
 */
package com.elvador.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.elvador.models.MensajeBuzon;
import com.elvador.models.RespuestaBuzonMensajes;
import com.elvador.network.SunatSession;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BuzonBackgroundWorker extends Worker {

    private static final String TAG = "BUZON_WORKER";

    /**
     * Preference file holding the seen-id sets and the first-run flag; its entries last across
     * runs and app restarts until the app data is cleared.
     */
    private static final String PREFS = "buzon_background";
    /**
     * Messages and notifications keep separate sets, so an id is checked only against earlier
     * entries of its own list.
     */
    private static final String KEY_MENSAJES = "mensajes_conocidos";
    private static final String KEY_NOTIFICACIONES = "notificaciones_conocidas";
    /**
     * Stays false until the first run that reaches the save step; while false, new ids are
     * recorded without notifying.
     */
    private static final String KEY_INICIALIZADO = "buzon_inicializado";

    public BuzonBackgroundWorker(
            Context context,
            WorkerParameters params
    ) {
        super(context, params);
    }

    /**
     * Runs on WorkManager's background thread, so the blocking network calls below are allowed
     * there. Returns success when there is no session and failure only when an exception escapes.
     */
    @Override
    public Result doWork() {

        Log.e(TAG, "================================");
        Log.e(TAG, "INICIANDO SINCRONIZACIÓN BUZÓN");
        Log.e(TAG, "================================");

        try {

            Context context = getApplicationContext();

            Log.e(TAG, "INICIALIZANDO SUNAT SESSION");

            SunatSession session =
                    SunatSession.getInstance();

            // The singleton is initialized with the application context on every run before its
            // session state is checked.
            session.inicializar(context);

            // ================================
            // VALIDAR SESIÓN ACTIVA
            // ================================

            if (!session.tieneSesionActiva()) {

                Log.e(TAG, "NO HAY SESIÓN SUNAT ACTIVA");

                Log.e(TAG, "NO SE PUEDE CONSULTAR EL BUZÓN");

                // A missing session counts as success, so WorkManager does not retry, and the
                // stored sets are left untouched.
                return Result.success();
            }

            Log.e(TAG, "SESIÓN SUNAT DISPONIBLE");

            // ================================
            // CREAR BUZON SYNC
            // ================================

            BuzonSync buzonSync =
                    new BuzonSync(
                            session.getClient()
                    );

            // ================================
            // ABRIR BUZON
            // ================================

            Log.e(TAG, "ABRIENDO BUZÓN SUNAT");

            // The mailbox is opened and awaited, in this order, before either list is queried.
            buzonSync.irAlBuzon();

            buzonSync.esperarBuzonListo();

            // ================================
            // CONSULTAR MENSAJES
            // ================================

            Log.e(TAG, "CONSULTANDO MENSAJES");

            // The argument "1" selects the list that is logged as messages; "2" below selects the
            // notifications.
            String jsonMensajes =
                    buzonSync.consultarListaMensajes(
                            "1"
                    );

            // ================================
            // CONSULTAR NOTIFICACIONES
            // ================================

            Log.e(TAG, "CONSULTANDO NOTIFICACIONES");

            String jsonNotificaciones =
                    buzonSync.consultarListaMensajes(
                            "2"
                    );

            // ================================
            // PARSEAR
            // ================================

            Gson gson = new Gson();

            // Gson returns null for a null or empty string, which the checks below treat as zero
            // rows.
            RespuestaBuzonMensajes respuestaMensajes =
                    gson.fromJson(
                            jsonMensajes,
                            RespuestaBuzonMensajes.class
                    );

            RespuestaBuzonMensajes respuestaNotificaciones =
                    gson.fromJson(
                            jsonNotificaciones,
                            RespuestaBuzonMensajes.class
                    );

            // A null response or null rows both leave the list null, so its loop is skipped and
            // its count is 0.
            List<MensajeBuzon> mensajes =
                    respuestaMensajes != null
                            ? respuestaMensajes.getRows()
                            : null;

            List<MensajeBuzon> notificaciones =
                    respuestaNotificaciones != null
                            ? respuestaNotificaciones.getRows()
                            : null;

            int totalMensajes =
                    mensajes != null
                            ? mensajes.size()
                            : 0;

            int totalNotificaciones =
                    notificaciones != null
                            ? notificaciones.size()
                            : 0;

            Log.e(TAG, "MENSAJES RECIBIDOS = " + totalMensajes);

            Log.e(TAG, "NOTIFICACIONES RECIBIDAS = " + totalNotificaciones);

            SharedPreferences prefs =
                    context.getSharedPreferences(
                            PREFS,
                            Context.MODE_PRIVATE
                    );

            // The set returned by getStringSet must not be modified, so it is copied into a new
            // HashSet before ids are added.
            Set<String> msgRegistrados =
                    new HashSet<>(
                            prefs.getStringSet(
                                    KEY_MENSAJES,
                                    new HashSet<>()
                            )
                    );

            Set<String> notiRegistradas =
                    new HashSet<>(
                            prefs.getStringSet(
                                    KEY_NOTIFICACIONES,
                                    new HashSet<>()
                            )
                    );

            boolean inicializado =
                    prefs.getBoolean(
                            KEY_INICIALIZADO,
                            false
                    );

            // On the first sync every id is recorded but no notification is shown; an initial
            // mailbox of 40 entries gives no alerts, and the next run alerts only for entries
            // beyond those 40.
            boolean primeraSync = !inicializado;

            Log.e(TAG, "PRIMERA SINCRONIZACIÓN = " + primeraSync);

            int nuevosMensajes = 0;
            int nuevasNotificaciones = 0;

            // ================================
            // PROCESAR MENSAJES
            // ================================

            if (mensajes != null) {

                for (MensajeBuzon mensaje : mensajes) {

                    String id =
                            crearIdMensaje(
                                    mensaje
                            );

                    // Stored ids are never removed anywhere, so each set only grows and an entry
                    // is announced at most once.
                    if (!msgRegistrados.contains(id)) {

                        nuevosMensajes++;

                        Log.e(
                                TAG,
                                "MENSAJE NUEVO = "
                                        + mensaje.getCodMensaje()
                                        + " | "
                                        + mensaje.getDesAsunto()
                        );

                        // The id goes into the in-memory set only. Nothing is persisted until the
                        // save after both loops, so an exception before that leaves the
                        // preferences unchanged, and these entries count as new again on the next
                        // run.
                        msgRegistrados.add(id);

                        // On the first sync the id is still recorded above; only the notification
                        // is skipped.
                        if (!primeraSync) {

                            // Each new entry gets its own notification, so ten new messages
                            // produce ten notifications.
                            BuzonNotificationHelper
                                    .mostrarNuevaNotificacion(
                                            context,
                                            mensaje
                                    );
                        }
                    }
                }
            }

            // ================================
            // PROCESAR NOTIFICACIONES
            // ================================

            if (notificaciones != null) {

                // Same rules as the messages loop, but checked against and recorded into the
                // notifications set.
                for (MensajeBuzon noti : notificaciones) {

                    String id =
                            crearIdMensaje(
                                    noti
                            );

                    if (!notiRegistradas.contains(id)) {

                        nuevasNotificaciones++;

                        Log.e(
                                TAG,
                                "NOTIFICACIÓN NUEVA = "
                                        + noti.getCodMensaje()
                                        + " | "
                                        + noti.getDesAsunto()
                        );

                        notiRegistradas.add(id);

                        if (!primeraSync) {

                            BuzonNotificationHelper
                                    .mostrarNuevaNotificacion(
                                            context,
                                            noti
                                    );
                        }
                    }
                }
            }

            // ================================
            // GUARDAR CAMBIOS
            // ================================

            prefs.edit()
                    .putStringSet(
                            KEY_MENSAJES,
                            msgRegistrados
                    )

                    .putStringSet(
                            KEY_NOTIFICACIONES,
                            notiRegistradas
                    )

                    .putBoolean(
                            KEY_INICIALIZADO,
                            true
                    )

                    .apply();

            // The save above uses apply, which writes to disk asynchronously; the counts logged
            // below cover this run only.
            Log.e(TAG, "================================");

            Log.e(TAG, "NUEVOS MENSAJES = " + nuevosMensajes);

            Log.e(TAG, "NUEVAS NOTIFICACIONES = " + nuevasNotificaciones);

            Log.e(TAG, "SINCRONIZACIÓN TERMINADA");

            Log.e(TAG, "================================");

            return Result.success();

        } catch (Exception e) {

            // Any failure while opening, querying, parsing or notifying ends here; failure marks
            // the work as failed instead of asking for a retry.
            Log.e(TAG, "ERROR SINCRONIZANDO BUZÓN", e);

            return Result.failure();
        }
    }

    /**
     * Builds the deduplication key by joining the type indicator and the code with an underscore;
     * indTipmsj 1 and codMensaje 123 give 1_123.
     */
    private String crearIdMensaje(
            MensajeBuzon mensaje
    ) {

        return mensaje.getIndTipmsj()
                + "_"
                + mensaje.getCodMensaje();
    }
}
