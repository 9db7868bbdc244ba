/*
 * Builds the determination PDF on a new thread. The click shows the activity's progress bar, then
 * hands PdfGenerationTask the name from SunatUsuario, the RUC from SunatSession, a file name and
 * the activity's tax amounts.
 */
package unnamed;

import android.view.View;

import com.elvador.miconta.activity_determinacion_renta_trabajo;
import com.elvador.network.SunatSession;
import com.elvador.network.SunatUsuario;

/**
 * Click of activity_determinacion_renta_trabajo, chosen by kind. Kind 0, the PDF button: builds
 * the determination PDF off the UI thread (PdfGenerationTask).
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final activity_determinacion_renta_trabajo activity;
    public final int kind;

    public ActivityClickListener(activity_determinacion_renta_trabajo activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        SunatSession session = SunatSession.getInstance();
        activity.progressBar.setVisibility(View.VISIBLE);
        // The amounts and the ejercicio text are read on the UI thread at click time; with
        // ejercicio text 2024, the file is Determinacion_Renta_Trabajo_2024.pdf.
        new Thread(new PdfGenerationTask(activity, SunatUsuario.getInstance().getNombreCompleto(), session.getRuc(),
                "Determinacion_Renta_Trabajo_" + activity.ejercicioText.getText() + ".pdf",
                activity.rentaImponible, activity.impuestoTramo1, activity.impuestoTramo2, activity.impuestoTramo3,
                activity.impuestoTramo4, activity.impuestoTramo5, activity.impuestoAnual, activity.saldoImpuesto,
                activity.saldoAFavor)).start();
    }
}
