package unnamed;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elvador.miconta.activity_principal;
import com.elvador.miconta.activity_suspension_1609;
import com.elvador.models.Modulo;
import com.elvador.models.ModulosResponse;
import com.elvador.security.SessionManager;
import com.elvador.services.ModuloApiService;
import com.elvador.sync.Suspension1609Sync;

import java.util.List;

/**
 * Loader run on its own thread, chosen by kind. Kind 3 fetches the signed-in user's modules for
 * the dashboard grid of activity_principal and posts the grid's adapter to the UI thread. Kind 4
 * opens SUNAT's 1609 form for activity_suspension_1609, under its progress overlay.
 */
public final class BackgroundLoader implements Runnable {
    public final int kind;
    public final Object target;

    public BackgroundLoader(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                activity_principal activity = (activity_principal) target;
                // listar never throws; a failed call (or an empty body, null) leaves the grid empty.
                ModulosResponse response = new ModuloApiService().listar(new SessionManager(activity).getIdUsuario());
                List<Modulo> modulos = response == null ? null : response.getModulos();
                RecyclerView grid = activity.recyclerDashboard;
                activity.runOnUiThread(() -> grid.setAdapter(new DashboardAdapter(activity, modulos)));
                break;
            }
            case 4: {
                activity_suspension_1609 activity = (activity_suspension_1609) target;
                String fecha = activity.edtFecha.getText().toString().trim();
                activity.handler.post(() -> {
                    activity.txtProgreso.setText("Abriendo el formulario 1609...");
                    activity.progressContainer.setVisibility(View.VISIBLE);
                });
                try {
                    // The SOL menu option first, then the form of the day's exercise.
                    Suspension1609Sync sync = new Suspension1609Sync();
                    sync.abrirFormulario();
                    sync.insertarFecha(fecha);
                    activity.handler.post(() -> activity.progressContainer.setVisibility(View.GONE));
                } catch (Exception e) {
                    activity.handler.post(() -> {
                        activity.progressContainer.setVisibility(View.GONE);
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                    });
                }
                break;
            }
        }
    }
}
