/*
 * Runs the mailbox loads on a worker thread and hands their outcome back through runOnUiThread,
 * reusing this class with another kind for the UI side. Kinds 0 and 1 do the blocking calls and
 * end by posting a success or a failure runnable. Kind 1 stores the two lists in activity_buzon's
 * fields before posting kind 2, which then shows them. Kinds 2 to 4 touch views or toasts, so they
 * must run on the UI thread.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvador.miconta.activity_buzon;
import com.elvador.miconta.activity_detalle_mensaje;
import com.elvador.models.MensajeBuzonDetalle;
import com.elvador.models.RespuestaBuzonMensajes;

import java.util.ArrayList;

/**
 * Mailbox steps chosen by kind. Background: 0 loads the message of activity_detalle_mensaje and
 * posts ActivityTaskRunnable kind 18; 1 opens the mailbox of activity_buzon, reads its messages
 * ("1") and notifications ("2") and posts kind 2. UI thread: 2 shows the lists, 3 and 4 report that
 * the mailbox or the message could not be read.
 */
public final class MessageLoader implements Runnable {
    public final int kind;
    public final Object target;

    public MessageLoader(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                activity_detalle_mensaje activity = (activity_detalle_mensaje) target;
                try {
                    // The numeric code and type go to the call as strings.
                    String json = activity.buzonSync.obtenerDetalleMensaje(String.valueOf(activity.messageCode), String.valueOf(activity.messageType));
                    MensajeBuzonDetalle detalle = new Gson().fromJson(json, MensajeBuzonDetalle.class);
                    // Gson gives null for a null or empty JSON string, so an empty answer takes
                    // the failure path instead of showing a blank detail.
                    activity.runOnUiThread(detalle != null ? new ActivityTaskRunnable(18, activity, detalle) : new MessageLoader(4, activity));
                } catch (Exception e) {
                    // Network errors and malformed JSON alike end in kind 4.
                    Log.e("SUNAT", "Error al obtener el mensaje", e);
                    activity.runOnUiThread(new MessageLoader(4, activity));
                }
                break;
            }
            case 1: {
                activity_buzon activity = (activity_buzon) target;
                try {
                    // The list queries run only after the mailbox was opened and reported ready.
                    activity.buzonSync.irAlBuzon();
                    activity.buzonSync.esperarBuzonListo();
                    Gson gson = new Gson();
                    // Query "1" gives the messages and "2" the notifications, parsed into the same
                    // response type.
                    RespuestaBuzonMensajes mensajes = gson.fromJson(activity.buzonSync.consultarListaMensajes("1"), RespuestaBuzonMensajes.class);
                    RespuestaBuzonMensajes notificaciones = gson.fromJson(activity.buzonSync.consultarListaMensajes("2"), RespuestaBuzonMensajes.class);
                    // A list that could not be read stops the load, rather than showing it empty.
                    if (mensajes == null || notificaciones == null) {
                        activity.runOnUiThread(new MessageLoader(3, activity));
                        return;
                    }
                    // A readable response with no rows becomes an empty list, so kind 2 never
                    // receives null lists from this path.
                    activity.mensajes = mensajes.getRows() != null ? mensajes.getRows() : new ArrayList<>();
                    activity.notificaciones = notificaciones.getRows() != null ? notificaciones.getRows() : new ArrayList<>();
                    activity.runOnUiThread(new MessageLoader(2, activity));
                } catch (Exception e) {
                    Log.e("BUZON", "Error al cargar el buzón", e);
                    activity.runOnUiThread(new MessageLoader(3, activity));
                }
                break;
            }
            case 2: {
                activity_buzon activity = (activity_buzon) target;
                activity.progressBuzon.setVisibility(View.GONE);
                // Both lists are already stored, so this call with no selected item is what
                // refreshes the screen.
                activity.onItemSelected(null);
                break;
            }
            case 3: {
                activity_buzon activity = (activity_buzon) target;
                // The progress is hidden on failure too, so the screen never keeps spinning after
                // an error.
                activity.progressBuzon.setVisibility(View.GONE);
                Toast.makeText(activity, "No se pudo abrir el buzón SUNAT.", Toast.LENGTH_LONG).show();
                break;
            }
            case 4:
                // Only the toast; the detail screen's views are left unchanged.
                Toast.makeText((activity_detalle_mensaje) target, "No se pudo obtener el mensaje.", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
