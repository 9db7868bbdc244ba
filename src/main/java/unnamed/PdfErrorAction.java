package unnamed;

import android.view.View;
import android.widget.Toast;

import com.elvador.miconta.activity_determinacion_renta_trabajo;

/**
 * UI step after a PDF failed, chosen by kind. Kind 5: hides the progress and says so.
 */
public final class PdfErrorAction implements Runnable {
    public final activity_determinacion_renta_trabajo activity;
    public final int kind;

    public PdfErrorAction(activity_determinacion_renta_trabajo activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, "No se pudo generar el PDF.", Toast.LENGTH_LONG).show();
    }
}
