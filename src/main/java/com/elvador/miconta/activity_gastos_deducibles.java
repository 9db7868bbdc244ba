/*
 * Shows a yearly summary of deductible expenses in four categories (hotels and restaurants,
 * professional services, property rent, EsSalud), each with its amount, deduction and receipt
 * count, plus overall sums. onCreate binds the views, fills a year dropdown with the current year
 * and the four before it, wires the listeners and calls startFetch, which runs again whenever a
 * year is picked from the list. startFetch checks the year, shows the loading state and starts
 * ActivityTask on a new thread. showStatus and hideLoading post to the UI thread and lock or
 * unlock the controls through setControlsDisabled. updateTotals maps a list of summaries onto the
 * cards through setResumenTexts, and shareExcel hands a spreadsheet file to a share chooser
 * through a FileProvider URI.
 */
package com.elvador.miconta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.elvador.network.SunatGastoResumen;
import com.elvador.network.SunatGastosDeduciblesService;
import com.elvador.sync.GastosDeduciblesService;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.FragmentHolder;
import unnamed.GastosClickListener;
import unnamed.InsetsListener;
import unnamed.ActivityTask;

public class activity_gastos_deducibles extends AppCompatActivity {

    /**
     * Log tag used when sharing the spreadsheet fails in shareExcel.
     */
    private static final String TAG = "ACTIVITY_GASTOS_DEDUCIBLES";
    public static final int INITIAL_FLAG = 0x0;

    public MaterialToolbar toolbar;
    public ProgressBar progressBar;
    public TextView statusText;
    public View mainLayout;
    public View loadingLayout;

    public AutoCompleteTextView yearInput;

    public MaterialCardView cardHoteles;
    public MaterialCardView cardProfesionales;
    public MaterialCardView cardAlquiler;
    public MaterialCardView cardEssalud;

    public View btnExcel;
    public View btnPdf;

    public WebView webView;
    public NestedScrollView scrollView;

    public TextView totalGastos;
    public TextView totalHoteles;
    public TextView totalProfesionales;
    public TextView totalAlquiler;
    public TextView totalEssalud;

    public TextView comprobantesHoteles;
    public TextView comprobantesProfesionales;
    public TextView comprobantesAlquiler;
    public TextView comprobantesEssalud;

    public TextView deduccionHoteles;
    public TextView deduccionProfesionales;
    public TextView deduccionAlquiler;
    public TextView deduccionEssalud;
    public TextView deduccionTotal;

    /**
     * Both services are created once in onCreate, before the first fetch, and kept for the life of
     * the activity.
     */
    public SunatGastosDeduciblesService sunatService;
    public GastosDeduciblesService gastosService;

    public int selectedIndex = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be inflated before the findViewById calls below, or every lookup would
        // return null.
        setContentView(R.layout.activity_gastos_deducibles);

        toolbar = findViewById(R.id.toolbarGastos);
        progressBar = findViewById(R.id.progressGastos);
        statusText = findViewById(R.id.txtEstadoCargaGastos);
        loadingLayout = findViewById(R.id.layoutCargandoGastos);
        mainLayout = findViewById(R.id.mainLayoutGastos);

        yearInput = findViewById(R.id.autoAnio);

        cardHoteles = findViewById(R.id.cardHoteles);
        cardProfesionales = findViewById(R.id.cardProfesionales);
        cardAlquiler = findViewById(R.id.cardAlquiler);
        cardEssalud = findViewById(R.id.cardEssalud);

        btnExcel = findViewById(R.id.btnExcelGastos);
        btnPdf = findViewById(R.id.btnPdfGastos);

        webView = findViewById(R.id.webViewGastos);
        scrollView = findViewById(R.id.scrollGastos);

        totalGastos = findViewById(R.id.txtTotalGastos);
        totalHoteles = findViewById(R.id.txtTotalHoteles);
        totalProfesionales = findViewById(R.id.txtTotalProfesionales);
        totalAlquiler = findViewById(R.id.txtTotalAlquiler);
        totalEssalud = findViewById(R.id.txtTotalEssalud);

        comprobantesHoteles = findViewById(R.id.txtComprobantesHoteles);
        comprobantesProfesionales = findViewById(R.id.txtComprobantesProfesionales);
        comprobantesAlquiler = findViewById(R.id.txtComprobantesAlquiler);
        comprobantesEssalud = findViewById(R.id.txtComprobantesEssalud);

        deduccionHoteles = findViewById(R.id.txtDeduccionHoteles);
        deduccionProfesionales = findViewById(R.id.txtDeduccionProfesionales);
        deduccionAlquiler = findViewById(R.id.txtDeduccionAlquiler);
        deduccionEssalud = findViewById(R.id.txtDeduccionEssalud);
        deduccionTotal = findViewById(R.id.txtDeduccion);

        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // an external browser; the settings below turn on scripts, DOM storage, images and file
        // and content access.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        // The toolbar's navigation arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(v -> finish());

        // The year comes from the device calendar in its default time zone, so it is also the
        // default selection.
        int anioActual = Calendar.getInstance().get(Calendar.YEAR);

        // Five choices, newest first: for a current year Y the list is Y, Y-1, Y-2, Y-3, Y-4.
        String[] anios = new String[]{
                String.valueOf(anioActual),
                String.valueOf(anioActual - 1),
                String.valueOf(anioActual - 2),
                String.valueOf(anioActual - 3),
                String.valueOf(anioActual - 4)
        };

        ArrayAdapter<String> aniosAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line,
                anios
        );

        yearInput.setAdapter(aniosAdapter);
        // Passing false sets the text without filtering, so the dropdown does not pop open or
        // narrow to one entry on start.
        yearInput.setText(String.valueOf(anioActual), false);

        // Only a pick from the dropdown starts a new query; text typed into the field is read only
        // when startFetch next runs.
        yearInput.setOnItemClickListener((parent, view, position, id) ->
                startFetch()
        );

        // One listener class serves all six views; the integer tells the instances apart: 2 to 5
        // for the four category cards here, 0 and 1 for the export buttons below.
        cardHoteles.setOnClickListener(new GastosClickListener(this, 2));
        cardProfesionales.setOnClickListener(new GastosClickListener(this, 3));
        cardAlquiler.setOnClickListener(new GastosClickListener(this, 4));
        cardEssalud.setOnClickListener(new GastosClickListener(this, 5));

        btnExcel.setOnClickListener(new GastosClickListener(this, 0));
        btnPdf.setOnClickListener(new GastosClickListener(this, 1));

        // requestApplyInsets is called right after setting the listeners so they run even if the
        // window has already dispatched its insets.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new FragmentHolder(19, this));
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, new InsetsListener(28));

        ViewCompat.requestApplyInsets(toolbar);
        ViewCompat.requestApplyInsets(mainLayout);

        sunatService = new SunatGastosDeduciblesService();
        gastosService = new GastosDeduciblesService();

        // The first load uses the current year set above, so the screen fills without user input.
        startFetch();
    }

    public final void startFetch() {

        // The year is read from the field's text, not from the adapter position, so whatever text
        // the field holds is what gets queried.
        String anioSeleccionado = yearInput.getText().toString().trim();

        // An empty field shows a short message and returns before the loading state changes, so
        // the controls stay usable.
        if (anioSeleccionado.isEmpty()) {
            Toast.makeText(this, "Selecciona un año.", Toast.LENGTH_SHORT).show();
            return;
        }

        // showStatus also disables the year field, cards and buttons, so no second query or export
        // can start while this one runs.
        showStatus("Consultando información de SUNAT...");
        // The results area is hidden so stale figures from the previous year are not shown during
        // loading.
        scrollView.setVisibility(View.GONE);

        // Consulta en segundo plano los gastos del año seleccionado.
        new Thread(new ActivityTask(this, anioSeleccionado, 7)).start();
    }

    public final void showStatus(String mensaje) {

        // Posted through runOnUiThread so background code can call it; when already on the UI
        // thread the block runs at once.
        runOnUiThread(() -> {

            // Each view is null-checked, so a call made before the views are bound, or on a layout
            // that lacks one, does nothing for that view.
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (statusText != null) {
                statusText.setText(mensaje);
            }

            // Controls are locked inside the same posted block, so the view changes all happen on
            // the UI thread.
            setControlsDisabled(true);
        });
    }

    public final void hideLoading() {

        // Mirror of showStatus: hides the loader, clears the message and re-enables the controls,
        // also on the UI thread.
        runOnUiThread(() -> {

            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            if (statusText != null) {
                statusText.setText("");
            }

            setControlsDisabled(false);
        });
    }

    /**
     * Touches views directly, so it must run on the UI thread; showStatus and hideLoading call it
     * from there. Both enabled and clickable are set so click listeners stop firing, and alpha
     * dims each view to 0.55 (0.70 for the year field) as a visible cue; passing false restores
     * full opacity.
     */
    public final void setControlsDisabled(boolean deshabilitar) {

        if (cardHoteles != null) {

            cardHoteles.setEnabled(!deshabilitar);
            cardHoteles.setClickable(!deshabilitar);
            cardHoteles.setAlpha(deshabilitar ? 0.55f : 1.0f);
        }

        if (cardProfesionales != null) {

            cardProfesionales.setEnabled(!deshabilitar);
            cardProfesionales.setClickable(!deshabilitar);
            cardProfesionales.setAlpha(deshabilitar ? 0.55f : 1.0f);
        }

        if (cardAlquiler != null) {

            cardAlquiler.setEnabled(!deshabilitar);
            cardAlquiler.setClickable(!deshabilitar);
            cardAlquiler.setAlpha(deshabilitar ? 0.55f : 1.0f);
        }

        if (cardEssalud != null) {

            cardEssalud.setEnabled(!deshabilitar);
            cardEssalud.setClickable(!deshabilitar);
            cardEssalud.setAlpha(deshabilitar ? 0.55f : 1.0f);
        }

        if (btnExcel != null) {

            btnExcel.setEnabled(!deshabilitar);
            btnExcel.setClickable(!deshabilitar);
            btnExcel.setAlpha(deshabilitar ? 0.55f : 1.0f);
        }

        if (btnPdf != null) {

            btnPdf.setEnabled(!deshabilitar);
            btnPdf.setClickable(!deshabilitar);
            btnPdf.setAlpha(deshabilitar ? 0.55f : 1.0f);
        }

        if (yearInput != null) {

            yearInput.setEnabled(!deshabilitar);
            yearInput.setClickable(!deshabilitar);
            yearInput.setAlpha(deshabilitar ? 0.70f : 1.0f);
        }
    }

    public final void shareExcel(File file) {

        // A missing file shows a long message and returns without building an intent.
        if (!file.exists()) {
            Toast.makeText(this, "No se encontró el archivo Excel.", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared in the manifest; a file outside its configured paths makes getUriForFile
            // throw, which the catch below handles.
            Uri excelUri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider",
                    file
            );

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type marks the attachment as an .xlsx workbook so the chooser offers apps
            // that accept spreadsheets.
            shareIntent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            shareIntent.putExtra(Intent.EXTRA_STREAM, excelUri);
            // Without this flag the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, "Compartir reporte Excel"));

        } catch (Exception e) {

            Log.e(TAG, "ERROR COMPARTIENDO EXCEL", e);

            Toast.makeText(this, "No se pudo compartir el archivo Excel.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets view texts, so it must run on the UI thread, and data must not be null; null items and
     * items without a category name are skipped.
     */
    public final void updateTotals(List<SunatGastoResumen> data) {

        SunatGastoResumen hoteles = null;
        SunatGastoResumen profesionales = null;
        SunatGastoResumen alquiler = null;
        SunatGastoResumen essalud = null;

        for (SunatGastoResumen item : data) {

            if (item == null || item.getRubro() == null) {
                continue;
            }

            // Names are upper-cased with Locale.ROOT and trimmed so matching ignores case and
            // device language; for example "Alquiler inmuebles" becomes "ALQUILER INMUEBLES" and
            // is matched as rent.
            String rubro = item.getRubro().toUpperCase(Locale.ROOT).trim();

            // The branches are tried in order and only the first match counts, so a name
            // containing both hotel words and "ESSALUD" goes to hotels. When two items match the
            // same category, the later one replaces the earlier; unmatched names are ignored.
            if (rubro.contains("HOTELES") && rubro.contains("RESTAURANTES")) {

                hoteles = item;

            } else if (rubro.contains("SERVICIOS PROFESIONALES")) {

                profesionales = item;

            } else if (rubro.contains("ALQUILER INMUEBLES")) {

                alquiler = item;

            } else if (rubro.contains("ESSALUD")) {

                essalud = item;
            }
        }

        // A category with no matching item is passed as null and shows zeros.
        setResumenTexts(totalHoteles, deduccionHoteles, comprobantesHoteles, hoteles);
        setResumenTexts(totalProfesionales, deduccionProfesionales, comprobantesProfesionales, profesionales);
        setResumenTexts(totalAlquiler, deduccionAlquiler, comprobantesAlquiler, alquiler);
        setResumenTexts(totalEssalud, deduccionEssalud, comprobantesEssalud, essalud);

        // Overall sums add only the four matched items, and a missing category adds nothing; for
        // example hotels 120.50 plus professional services 300.00 gives "S/ 420.50".
        double totalMonto = 0.0;
        double totalDeduccion = 0.0;

        if (hoteles != null) {
            totalMonto += hoteles.getMontoTotal();
            totalDeduccion += hoteles.getMontoDeduccion();
        }

        if (profesionales != null) {
            totalMonto += profesionales.getMontoTotal();
            totalDeduccion += profesionales.getMontoDeduccion();
        }

        if (alquiler != null) {
            totalMonto += alquiler.getMontoTotal();
            totalDeduccion += alquiler.getMontoDeduccion();
        }

        if (essalud != null) {
            totalMonto += essalud.getMontoTotal();
            totalDeduccion += essalud.getMontoDeduccion();
        }

        // Locale.US keeps a dot as the decimal separator whatever the device language, with
        // exactly two decimals.
        totalGastos.setText(String.format(Locale.US, "S/ %.2f", totalMonto));
        deduccionTotal.setText(String.format(Locale.US, "S/ %.2f", totalDeduccion));
    }

    /**
     * Static helper that fills one card's three texts; all three TextViews must be non-null.
     */
    public static void setResumenTexts(
            TextView total,
            TextView deduccion,
            TextView comprobantes,
            SunatGastoResumen resumen
    ) {

        // With no summary the card shows zero amounts and "0 comprobantes" instead of keeping old
        // figures.
        if (resumen == null) {

            total.setText("S/ 0.00");
            deduccion.setText("Deducción: S/ 0.00");
            comprobantes.setText("0 comprobantes");
            return;
        }

        total.setText(String.format(Locale.US, "S/ %.2f", resumen.getMontoTotal()));

        deduccion.setText(String.format(Locale.US, "Deducción: S/ %.2f", resumen.getMontoDeduccion()));

        int numeroComprobantes = resumen.getNumComprobantes();

        // Singular only for exactly one: 1 gives "1 comprobante", while 0 or 3 give "0
        // comprobantes" or "3 comprobantes".
        comprobantes.setText(
                numeroComprobantes
                        + (numeroComprobantes == 1 ? " comprobante" : " comprobantes")
        );
    }

    @Override
    public final void onDestroy() {

        // Loading is stopped and the client detached before super.onDestroy tears the activity
        // down.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
        }

        super.onDestroy();
    }
}
