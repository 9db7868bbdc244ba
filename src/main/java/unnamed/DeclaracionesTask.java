package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elvador.miconta.activity_consulta_declaraciones;
import com.elvador.sync.DeclaracionesSync;

import java.util.List;

/**
 * Background query of the declarations screen, chosen by kind. Kind 13 opens the declarations
 * module, lists the declarations presented between the two dd/MM/yyyy dates and hands them to
 * ActivityTaskRunnable 11; a failure gives the form back with its message.
 */
public final class DeclaracionesTask implements Runnable {
    public final activity_consulta_declaraciones activity;
    public final String desde;
    public final String hasta;
    public final int kind;

    public DeclaracionesTask(activity_consulta_declaraciones activity, String desde, String hasta, int kind) {
        this.activity = activity;
        this.desde = desde;
        this.hasta = hasta;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 13:
                try {
                    DeclaracionesSync sync = new DeclaracionesSync();
                    sync.abrirModulo();
                    List<ConstanciaRequest> lista = sync.extraerDeclaraciones(sync.consultar(desde, hasta));
                    activity.runOnUiThread(new ActivityTaskRunnable(11, activity, lista));
                } catch (Exception e) {
                    Log.e("DECLARACIONES", "ERROR CONSULTANDO DECLARACIONES", e);
                    activity.runOnUiThread(() -> {
                        activity.loadingLayout.setVisibility(View.GONE);
                        activity.consultarButton.setEnabled(true);
                        activity.estadoText.setText("Error en la consulta");
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                    });
                }
                break;
        }
    }
}
