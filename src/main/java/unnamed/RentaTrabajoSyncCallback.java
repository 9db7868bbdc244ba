/*
 * Receives the sync events in turn: onInicio, onProgreso, then onExito or onError. On success it
 * queries the determination by user id on a new thread, then copies each figure into the
 * activity's fields and redraws on the main thread. A failed query goes through the same onError
 * as a failed sync, so the progress bar is hidden and the error dialog is shown in both cases.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.elvador.miconta.activity_determinacion_renta_trabajo;
import com.elvador.security.SessionManager;
import com.elvador.sync.RentaTrabajoService;
import com.elvador.sync.RentaTrabajoSincronizacionService;

import org.json.JSONObject;

/**
 * Sync callback of the work-income determination: shows progress, fills the screen from the
 * backend's determination on success, and shows the error dialog (ActivityTaskRunnable kind 22).
 */
public final class RentaTrabajoSyncCallback implements RentaTrabajoSincronizacionService.Callback {
    public final activity_determinacion_renta_trabajo activity;

    public RentaTrabajoSyncCallback(activity_determinacion_renta_trabajo activity) {
        this.activity = activity;
    }

    @Override
    public final void onInicio() {
        // Made visible here and hidden again in both the success and the error path.
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onProgreso(String mensaje, int porcentaje) {
        // The percentage drives the bar directly and is also logged with its message.
        activity.progressBar.setProgress(porcentaje);
        Log.e("RENTA_TRABAJO", porcentaje + "% " + mensaje);
    }

    @Override
    public final void onExito() {
        new Thread(() -> {
            try {
                // The query blocks, which is why it runs on its own thread; the user id is read
                // from a SessionManager built on this activity.
                JSONObject d = new RentaTrabajoService().consultar(new SessionManager(activity).getIdUsuario());
                activity.runOnUiThread(() -> {
                    activity.progressBar.setVisibility(View.GONE);
                    // optDouble with 0 as fallback means a missing or non-numeric key gives 0
                    // instead of throwing, so a partial answer still fills the screen.
                    activity.rentaBruta4ta = d.optDouble("rentaBruta4ta", 0);
                    activity.deduccion20 = d.optDouble("deduccion20", 0);
                    activity.rentaBruta5ta = d.optDouble("rentaBruta5ta", 0);
                    activity.deduccion7Uit = d.optDouble("deduccion7Uit", 0);
                    activity.gastosAdicionales = d.optDouble("gastosAdicionales", 0);
                    activity.retenciones4ta = d.optDouble("retenciones4ta", 0);
                    activity.retenciones5ta = d.optDouble("retenciones5ta", 0);
                    activity.totalCreditos = d.optDouble("totalCreditos", 0);
                    // Passed on to the PDF: taxable income, the five bracket taxes, annual tax,
                    // the balance to pay and the balance in favour.
                    activity.rentaImponible = d.optDouble("rentaImponible", 0);
                    activity.impuestoTramo1 = d.optDouble("impuestoTramo1", 0);
                    activity.impuestoTramo2 = d.optDouble("impuestoTramo2", 0);
                    activity.impuestoTramo3 = d.optDouble("impuestoTramo3", 0);
                    activity.impuestoTramo4 = d.optDouble("impuestoTramo4", 0);
                    activity.impuestoTramo5 = d.optDouble("impuestoTramo5", 0);
                    activity.impuestoAnual = d.optDouble("impuestoAnual", 0);
                    activity.saldoImpuesto = d.optDouble("saldoImpuesto", 0);
                    activity.saldoAFavor = d.optDouble("saldoAFavor", 0);
                    // Called only after every field has been set, so the view reads one complete
                    // determination.
                    activity.actualizarVista();
                });
            } catch (Exception e) {
                Log.e("RENTA_TRABAJO", "ERROR CONSULTANDO DETERMINACION", e);
                // Posted to the main thread because onError touches the progress bar and runs the
                // dialog task directly.
                activity.runOnUiThread(() -> onError(e.getMessage()));
            }
        }).start();
    }

    @Override
    public final void onError(String mensaje) {
        activity.progressBar.setVisibility(View.GONE);
        // run() is called directly instead of posted, so the dialog opens on whichever thread
        // calls onError; the query-failure call above is already on the main thread.
        new ActivityTaskRunnable(22, this, mensaje).run();
    }
}
