/*
 * Runs on the UI thread once the determination PDF exists: it hides the progress bar and opens the
 * PDF screen, passing the file's absolute path as "archivo" and the exercise year as "anio".
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.elvador.miconta.activity_determinacion_renta_trabajo;
import com.elvador.miconta.activity_determinacion_renta_trabajo_pdf;

import java.io.File;

/**
 * UI step after a PDF was written, chosen by kind. Kind 18: opens the determination PDF.
 */
public final class PdfReadyAction implements Runnable {
    public final activity_determinacion_renta_trabajo activity;
    public final File file;
    public final String fileName;
    public final int kind;

    public PdfReadyAction(activity_determinacion_renta_trabajo activity, File file, String fileName, int kind) {
        this.activity = activity;
        this.file = file;
        this.fileName = fileName;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.progressBar.setVisibility(View.GONE);
        Intent intent = new Intent(activity, activity_determinacion_renta_trabajo_pdf.class);
        intent.putExtra("archivo", file.getAbsolutePath());
        // The year is read when run executes, so it is whatever the field holds at that moment.
        intent.putExtra("anio", activity.ejercicioText.getText().toString());
        activity.startActivity(intent);
    }
}
