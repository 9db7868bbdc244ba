package unnamed;

import android.view.View;
import android.widget.Toast;

import com.elvador.miconta.activity_consulta_itf;

/**
 * UI-thread endings of an ITF query that got no answer to list, chosen by kind: 0, the ITF option
 * of the SOL menu could not be opened; 1, the query brought no page. Both give the form back.
 */
public final class ToastRunnable implements Runnable {
    public final activity_consulta_itf activity;
    public final int kind;

    public ToastRunnable(activity_consulta_itf activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.consultarButton.setEnabled(true);
        switch (kind) {
            case 0:
                Toast.makeText(activity, "No se pudo ingresar a la consulta ITF de SUNAT.", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(activity, "SUNAT no respondió la consulta ITF.", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
