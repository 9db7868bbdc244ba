/*
 * Displays an already generated determination PDF with share, print and close actions. The file
 * path and year arrive as the intent extras "archivo" and "anio"; a blank path or a missing file
 * shows a toast and closes the screen before anything loads. Share and print go to
 * PdfClickListener with this activity.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.MaterialToolbar;

import java.io.File;

import unnamed.FragmentHolder;
import unnamed.PdfClickListener;

public class activity_determinacion_renta_trabajo_pdf extends AppCompatActivity {

    public PDFView pdfView;
    public MaterialToolbar toolbar;

    public TextView nombreText;

    public View compartirLayout;
    public View imprimirLayout;
    public View cerrarLayout;
    public View layoutBottom;

    /**
     * Assigned once the path is non-blank, before the existence check; null if the path was blank.
     */
    public File archivoPdf;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_determinacion_renta_trabajo_pdf);

        toolbar = findViewById(R.id.toolbarDeterminacionPdf);
        pdfView = findViewById(R.id.pdfViewDeterminacion);
        nombreText = findViewById(R.id.txtNombreDeterminacionPdf);
        compartirLayout = findViewById(R.id.layoutCompartirDeterminacionPdf);
        imprimirLayout = findViewById(R.id.layoutImprimirDeterminacionPdf);
        cerrarLayout = findViewById(R.id.layoutCerrarDeterminacionPdf);
        layoutBottom = findViewById(R.id.layoutBottomDeterminacionPdf);

        // The back arrow finishes directly instead of going through onBackPressed.
        toolbar.setNavigationOnClickListener(v -> finish());

        toolbar.setTitle("Determinación de Renta");

        compartirLayout.setOnClickListener(new PdfClickListener(this, 1));

        imprimirLayout.setOnClickListener(new PdfClickListener(this, 2));

        cerrarLayout.setOnClickListener(v -> finish());

        View mainLayout = findViewById(R.id.mainLayoutDeterminacionPdf);
        // Insets are applied to the root layout here, not to the toolbar.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, new FragmentHolder(18, this));
        ViewCompat.requestApplyInsets(mainLayout);

        String rutaArchivo = getIntent().getStringExtra("archivo");
        String anio = getIntent().getStringExtra("anio");

        // trim() makes a whitespace-only path count as missing; the return is needed because
        // finish() does not end onCreate, and the load below would still run.
        if (rutaArchivo == null || rutaArchivo.trim().isEmpty()) {
            Toast.makeText(this, "No se encontró el archivo PDF.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        archivoPdf = new File(rutaArchivo);

        if (!archivoPdf.exists()) {
            Toast.makeText(this, "El archivo PDF no existe.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The year only changes the label: blank or absent gives the plain title, otherwise it
        // follows " - ".
        if (anio == null || anio.trim().isEmpty()) {

            nombreText.setText("Determinación de Renta del Trabajo");

        } else {

            nombreText.setText(
                    "Determinación de Renta del Trabajo - "
                            + anio);
        }

        // Swipe and double-tap are on, annotations are drawn, and pages are separated by a spacing
        // of 8.
        pdfView.fromFile(archivoPdf)
                .enableSwipe(true)
                .enableDoubletap(true)
                .enableAnnotationRendering(true)
                .spacing(8)
                .load();
    }

}
