/*
 * Handles button taps for two screens, picking the screen by the activity's runtime type and then
 * the action by kind. Network work (the PDF download, the reversal and saving modules) runs on a
 * new thread. Each result or failure returns to the UI thread, mostly through
 * ActivityTaskRunnable. Both SUNAT calls build a fresh SunatRHService over the shared SunatSession
 * client and cookie manager, so they reuse whatever login that session holds.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.elvador.api.ApiClient;
import com.elvador.miconta.activity_asignar_modulos;
import com.elvador.miconta.activity_detalle_rh;
import com.elvador.models.GuardarModulosRequest;
import com.elvador.utils.ApiResponse;
import com.google.gson.Gson;

import org.json.JSONObject;
import com.elvador.models.PdfSunat;
import com.elvador.models.ReciboHonorarios;
import com.elvador.network.SunatRHService;
import com.elvador.network.SunatSession;

/**
 * Buttons of screens that number them alike, so the screen picks the branch first. RH detail:
 * 0 downloads the receipt's PDF and opens it (ActivityTaskRunnable 21, 20 on failure), 1 reverts
 * the receipt at SUNAT after a confirmation and returns RESULT_OK so the list is searched again,
 * 2 goes back.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final Activity target;
    public final int kind;

    public ButtonClickListener(Activity target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // An activity of any other type, or a kind with no case, makes the tap do nothing.
        if (target instanceof activity_detalle_rh) {
            detalleRh((activity_detalle_rh) target);
        } else if (target instanceof activity_asignar_modulos) {
            asignarModulos((activity_asignar_modulos) target);
        }
    }

    /**
     * Module assignment: 0 goes back, 1 saves every module (not only those the search shows) with
     * its selection for the user; ActivityTaskRunnable kind 1 reports it.
     */
    private void asignarModulos(activity_asignar_modulos activity) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1: {
                GuardarModulosRequest request = new GuardarModulosRequest();
                request.setIdUsuario(activity.userId);
                // Copied into a new list, so the thread serializes a fixed set of entries; the
                // Modulo objects themselves are shared references, not copies.
                request.setModulos(new java.util.ArrayList<>(activity.adapter.modulesFull));
                new Thread(() -> {
                    ApiResponse response = null;
                    try {
                        // Gson turns the request into JSON text, which is parsed again as a
                        // JSONObject for ApiClient.post.
                        response = new ApiClient().post("modulos/guardar.php", new JSONObject(new Gson().toJson(request)), ApiResponse.class);
                    } catch (Exception e) {
                        android.util.Log.e("MODULOS", "Error", e);
                    }
                    // On any exception response is still null here, so ActivityTaskRunnable kind 1
                    // receives null on failure.
                    activity.runOnUiThread(new ActivityTaskRunnable(1, activity, response));
                }).start();
                break;
            }
        }
    }

    private void detalleRh(activity_detalle_rh activity) {
        ReciboHonorarios recibo = activity.recibo;
        switch (kind) {
            case 0:
                new Thread(() -> {
                    try {
                        // descargarPdf blocks, so it runs on this thread; kind 21 gets the PDF and
                        // kind 20 the exception.
                        PdfSunat pdf = servicio().descargarPdf(recibo);
                        activity.runOnUiThread(new ActivityTaskRunnable(21, activity, pdf));
                    } catch (Exception e) {
                        activity.runOnUiThread(new ActivityTaskRunnable(20, activity, e));
                    }
                }).start();
                break;
            case 1:
                new AlertDialog.Builder(activity)
                        .setTitle("Revertir recibo")
                        .setMessage("¿Desea revertir el recibo " + recibo.getNumeroDocumento() + "? Esta operación no se puede deshacer.")
                        .setNegativeButton("Cancelar", new DismissClickListener(0))
                        .setPositiveButton("Revertir", (dialog, which) -> new Thread(() -> {
                            // The reversal runs only after the user confirms, and on a new thread,
                            // so the dialog callback does not block the UI.
                            try {
                                servicio().revertirRecibo(recibo, "Revertido por el emisor");
                                activity.runOnUiThread(() -> {
                                    Toast.makeText(activity, "Recibo " + recibo.getNumeroDocumento() + " revertido.", Toast.LENGTH_LONG).show();
                                    // The result is set before finish so the calling screen
                                    // receives RESULT_OK and searches again.
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                });
                            } catch (Exception e) {
                                activity.runOnUiThread(new ActivityTaskRunnable(20, activity, e));
                            }
                        }).start())
                        .show();
                break;
            case 2:
                activity.finish();
                break;
        }
    }

    /**
     * Built on each call rather than kept, so every request uses the session's current client and
     * cookie manager.
     */
    private static SunatRHService servicio() {
        SunatSession session = SunatSession.getInstance();
        return new SunatRHService(session.getClient(), session.getCookieManager());
    }
}
