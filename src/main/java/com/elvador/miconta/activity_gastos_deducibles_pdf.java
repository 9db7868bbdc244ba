/*
 * Displays a PDF report whose file path arrives in the intent extra "archivo", with the optional
 * extra "anio" added to the title. onCreate binds the views, hands the share and print buttons to
 * PdfClickListener with codes 0 and 1, and lets the toolbar arrow and close button finish the
 * screen. A missing, blank or non-existent path shows a message and finishes before the viewer is
 * configured; otherwise the file is loaded into the PDFView with swipe, double tap, antialiasing
 * and page spacing enabled.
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

public class activity_gastos_deducibles_pdf extends AppCompatActivity {

    public MaterialToolbar toolbar;
    public PDFView pdfView;
    public TextView nameText;
    public View shareLayout;
    public View printLayout;
    public View closeLayout;
    public View bottomLayout;

    /**
     * Set only after the path passes both checks; it stays null when the activity finishes early.
     */
    public File pdfFile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gastos_deducibles_pdf);

        toolbar = findViewById(R.id.toolbarGastosPdf);
        pdfView = findViewById(R.id.pdfViewGastos);
        nameText = findViewById(R.id.txtNombreGastosPdf);

        shareLayout = findViewById(R.id.layoutCompartirGastosPdf);
        printLayout = findViewById(R.id.layoutImprimirGastosPdf);
        closeLayout = findViewById(R.id.layoutCerrarGastosPdf);

        bottomLayout = findViewById(R.id.layoutBottomGastosPdf);

        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setTitle("Gastos Deducibles");

        shareLayout.setOnClickListener(new PdfClickListener(this, 0));
        printLayout.setOnClickListener(new PdfClickListener(this, 1));
        closeLayout.setOnClickListener(v -> finish());

        View mainLayout = findViewById(R.id.mainLayoutGastosPdf);

        // Insets are requested right after the listener is set so it runs on the first layout.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, new FragmentHolder(20, this));

        ViewCompat.requestApplyInsets(mainLayout);
        final String rutaArchivo = getIntent().getStringExtra("archivo");
        final String anioSeleccionado = getIntent().getStringExtra("anio");

        // A null or whitespace-only path is treated as absent and ends the screen.
        if (rutaArchivo == null || rutaArchivo.trim().isEmpty()) {
            Toast.makeText(
                    this,
                    "No se encontró el archivo PDF.",
                    Toast.LENGTH_LONG
            ).show();

            finish();
            return;
        }

        pdfFile = new File(rutaArchivo);

        // The path may be non-empty yet point to nothing, so existence is checked before handing
        // the file to the viewer.
        if (!pdfFile.exists()) {
            Toast.makeText(
                    this,
                    "El archivo PDF no existe.",
                    Toast.LENGTH_LONG
            ).show();

            finish();
            return;
        }

        // A blank year falls back to the plain title.
        if (anioSeleccionado != null && !anioSeleccionado.trim().isEmpty()) {
            nameText.setText("Reporte de Gastos Deducibles - " + anioSeleccionado);
        } else {
            nameText.setText("Reporte de Gastos Deducibles");
        }

        PDFView.Configurator configurator = pdfView.fromFile(pdfFile);

        configurator.enableSwipe(true);
        configurator.enableDoubletap(true);
        configurator.enableAntialiasing(true);
        configurator.spacing(8);

        // Nothing is rendered until load() is called on the configured builder.
        configurator.load();
    }
}
