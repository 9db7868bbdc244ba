/*
 * Validates the incoming path before showing anything: a null or blank path, or a file that is
 * missing or zero bytes long, produces a toast and closes the screen. A valid file has its name
 * shown and is loaded into the PDFView as horizontally swiped pages. The toolbar and the share,
 * print and close rows each get a ClickHandler bound to this activity with its own index, 0 to 3.
 * goBack reports RESULT_OK and closes with a fade, and animatePress is a static press effect
 * usable on any view.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;

import java.io.File;

import unnamed.AnimationEndAction;
import unnamed.ClickHandler;
import unnamed.ScreenCallback;
import unnamed.ThemedActivity;

/**
 * Shows the PDF whose path arrives in the "archivo" extra; goBack returns to the screen that opened
 * it.
 */
public class PdfViewerActivity extends ThemedActivity {

    /**
     * Set only once the path passes the blank check; if onCreate returns early it stays null.
     */
    public File pdfFile;
    public boolean termsMode = false;

    public MaterialToolbar toolbar;
    public PDFView pdfView;
    public TextView fileNameLabel;

    public LinearLayout shareLayout;
    public LinearLayout printLayout;
    public LinearLayout closeLayout;

    public int resultCode = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        toolbar = findViewById(R.id.toolbarPDF);
        pdfView = findViewById(R.id.pdfView);

        MaterialCardView bottomPanel = findViewById(R.id.layoutBottom);
        shareLayout = findViewById(R.id.layoutCompartir);
        printLayout = findViewById(R.id.layoutImprimir);
        closeLayout = findViewById(R.id.layoutCerrar);
        ConstraintLayout pdfLayout = findViewById(R.id.mainLayout);
        fileNameLabel = findViewById(R.id.txtNombre);

        // The toolbar is optional in the layout; without it, neither the navigation listener nor
        // the insets listener is installed.
        if (toolbar != null) {

            toolbar.setNavigationOnClickListener(new ClickHandler(this, 0));

            ViewCompat.setOnApplyWindowInsetsListener(toolbar, new ScreenCallback(8, this));

            // Forces an insets pass now, so the listener runs on the first layout instead of
            // waiting for the next insets change.
            ViewCompat.requestApplyInsets(toolbar);
        }

        termsMode = getIntent().getBooleanExtra("modoTerminos", false);

        String path = getIntent().getStringExtra("archivo");

        if (path == null || path.trim().isEmpty()) {
            Toast.makeText(this, "No existe archivo.", Toast.LENGTH_LONG).show();
            // finish only schedules the close, so the return is needed to stop the file checks and
            // loading below.
            finish();
            return;
        }

        pdfFile = new File(path);

        // A zero-byte file is rejected the same as a missing one.
        if (!pdfFile.exists() || pdfFile.length() <= 0) {
            Toast.makeText(this, "PDF no encontrado.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        fileNameLabel.setText(pdfFile.getName());

        // The configurator only records settings; nothing is read or drawn until load is called,
        // so load must stay last in the chain.
        PDFView.Configurator configurator = pdfView.fromFile(pdfFile);

        configurator.enableSwipe(true);

        configurator.swipeHorizontal(true);

        configurator.spacing(5);

        configurator.load();

        shareLayout.setOnClickListener(new ClickHandler(this, 1));

        printLayout.setOnClickListener(new ClickHandler(this, 2));

        closeLayout.setOnClickListener(new ClickHandler(this, 3));

        if (pdfLayout != null) {
            applyInsets(pdfLayout);
        }
    }

    /**
     * Shrinks the view to 95% on both axes over 80 ms, then hands it to AnimationEndAction when
     * the animation ends; it reads no activity state.
     */
    public static void animatePress(View target) {
        target.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(80)
                .withEndAction(new AnimationEndAction(target, 1))
                .start();
    }

    public final void goBack() {

        // Returns to the screen that opened the viewer with RESULT_OK; after an emission the RH
        // preview takes it back to the emptied form.
        setResult(RESULT_OK);

        finish();

        overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
        );
    }
}
