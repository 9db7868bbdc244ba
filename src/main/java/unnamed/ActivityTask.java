/*
 * Fetches, shows and stores the year's deductible-expense summary off the UI thread. It signs in
 * through the activity's sunatService each run, and the parsed list is posted to the screen before
 * the backend save. A failed fetch or parse hides the loading state, shows a toast and returns
 * without saving. A failed save is only logged, so the screen still shows the data.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import com.elvador.miconta.activity_gastos_deducibles;
import com.elvador.network.SunatGastoResumen;
import com.elvador.network.SunatGastosDeduciblesParser;
import com.elvador.network.SunatSession;
import com.elvador.security.SessionManager;

import java.util.List;

/**
 * Background step of a screen, chosen by kind. Kind 7: reads the year's deductible-expense summary
 * from SUNAT with the session's SOL credentials, posts ActivityTaskRunnable kind 24 to show it,
 * then saves it in the backend.
 */
public final class ActivityTask implements Runnable {
    public final activity_gastos_deducibles activity;
    public final String anio;
    public final int kind;

    public ActivityTask(activity_gastos_deducibles activity, String anio, int kind) {
        this.activity = activity;
        this.anio = anio;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Declared outside the first try so that the save can use the parsed list.
        List<SunatGastoResumen> resumen;
        try {
            SunatSession session = SunatSession.getInstance();
            String html = activity.sunatService.obtenerGastosDeducibles(
                    session.getRuc(), session.getUsuarioSOL(), session.getClaveSOL(), anio);
            resumen = SunatGastosDeduciblesParser.parsearResumen(html);
            activity.runOnUiThread(new ActivityTaskRunnable(24, activity, resumen));
        } catch (Exception e) {
            Log.e("ACTIVITY_GASTOS_DEDUCIBLES", "ERROR CONSULTANDO GASTOS", e);
            activity.hideLoading();
            activity.runOnUiThread(() -> Toast.makeText(activity,
                    "No se pudo consultar los gastos deducibles.", Toast.LENGTH_LONG).show());
            return;
        }
        try {
            // A non-numeric anio makes Integer.parseInt throw, which the catch below logs; "2024"
            // is sent as 2024.
            activity.gastosService.guardar(new SessionManager(activity).getIdUsuario(), Integer.parseInt(anio), resumen);
        } catch (Exception e) {
            Log.e("ACTIVITY_GASTOS_DEDUCIBLES", "ERROR GUARDANDO GASTOS", e);
        }
    }
}
