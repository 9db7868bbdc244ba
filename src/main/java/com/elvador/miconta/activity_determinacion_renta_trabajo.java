/*
 * Shows a yearly work-income tax determination on one screen. onCreate binds the summary and
 * result views, makes the window draw edge to edge, stamps the current year, draws a zeroed screen
 * with actualizarVista and then calls iniciarSincronizacion. The public double fields hold the
 * figures, and the views change only when actualizarVista copies those fields across, so whatever
 * sets the fields must call it afterwards on the UI thread. The PDF button hands this activity to
 * ActivityClickListener.
 */
package com.elvador.miconta;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.elvador.sync.RentaTrabajoSincronizacionService;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ActivityClickListener;
import unnamed.FragmentHolder;
import unnamed.RentaTrabajoSyncCallback;

public class activity_determinacion_renta_trabajo extends AppCompatActivity {

    /**
     * Null when the layout lacks this id; onCreate checks it before wiring navigation and insets.
     */
    public MaterialToolbar toolbar;
    public ProgressBar progressBar;

    // Resumen superior
    public TextView ejercicioText;
    public TextView rentaBruta4taText;
    public TextView deduccion20Text;
    public TextView rentaNeta4taText;
    public TextView rentaBruta5taText;
    public TextView rentaNetaTrabajoText;
    public TextView deduccion7UitText;
    public TextView rentaNeta7UitText;
    public TextView gastosAdicionalesText;
    public TextView rentaImponibleText;
    public TextView impuestoTramo1Text;
    public TextView impuestoTramo2Text;
    public TextView impuestoTramo3Text;
    public TextView impuestoTramo4Text;
    public TextView impuestoTramo5Text;

    // Bloque final
    public TextView impuestoAnualText;
    public TextView retenciones4taText;
    public TextView retenciones5taText;
    public TextView otrosCreditosText;
    public TextView totalCreditosText;
    public TextView saldoImpuestoText;
    public TextView resumenRentaText;
    public TextView resumenImpuestoText;
    public TextView resultadoText;
    public TextView pendienteText;
    public TextView detalleText;
    public View pdfButton;
    public TextView saldoAFavorText;
    public LinearLayout layoutSaldoAFavor;
    public int selectedIndex = -1;

    public double renta4taBase = 0;
    /**
     * Inputs to the determination; actualizarVista derives the net rows from the two gross amounts
     * and the two deductions, and shows every other field as stored.
     */
    public double rentaBruta4ta = 0;
    public double rentaBruta5ta = 0;
    public double gastosAdicionales = 0;
    public double retenciones4ta = 0;
    public double retenciones5ta = 0;
    public double otrosCreditos = 0;
    public double saldoAFavor = 0;
    public double totalCreditos = 0;
    /**
     * Shown as stored in both the detail row and the summary; nothing here derives it from the net
     * rows or from gastosAdicionales.
     */
    public double rentaImponible = 0;
    public double impuestoTramo1 = 0;
    public double impuestoTramo2 = 0;
    /**
     * Subtracted from rentaBruta4ta in actualizarVista; a deduction larger than the gross gives a
     * net of 0, never a negative.
     */
    public double deduccion20 = 0;
    /**
     * Subtracted from the combined work income; as with deduccion20, an excess floors the result
     * at 0.
     */
    public double deduccion7Uit = 0;
    public double impuestoTramo3 = 0;
    public double impuestoTramo4 = 0;
    public double impuestoTramo5 = 0;
    public double impuestoAnual = 0;
    public double saldoImpuesto = 0;
    public Dialog dialog;

    /**
     * Formats every amount with Peruvian currency conventions. NumberFormat is not thread-safe, so
     * use it only from the UI thread, where actualizarVista runs.
     */
    public final NumberFormat formatoMoneda =
            NumberFormat.getCurrencyInstance(new Locale("es", "PE"));

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which return null while no layout is set.
        setContentView(R.layout.activity_determinacion_renta_trabajo);

        toolbar = findViewById(R.id.toolbarRentaTrabajo);
        progressBar = findViewById(R.id.progressCarga);

        // Resumen superior
        ejercicioText = findViewById(R.id.txtEjercicio);

        rentaBruta4taText = findViewById(R.id.txtRentaBruta4ta);
        deduccion20Text = findViewById(R.id.txtDeduccion20);
        rentaNeta4taText = findViewById(R.id.txtRentaNeta4ta);

        rentaBruta5taText = findViewById(R.id.txtRentaBruta5ta);
        rentaNetaTrabajoText = findViewById(R.id.txtRentaNetaTrabajo);
        deduccion7UitText = findViewById(R.id.txtDeduccion7Uit);
        rentaNeta7UitText = findViewById(R.id.txtRentaNeta7Uit);
        gastosAdicionalesText = findViewById(R.id.txtGastosAdicionales);
        rentaImponibleText = findViewById(R.id.txtRentaImponible);

        impuestoTramo1Text = findViewById(R.id.txtImpuestoTramo1);
        impuestoTramo2Text = findViewById(R.id.txtImpuestoTramo2);
        impuestoTramo3Text = findViewById(R.id.txtImpuestoTramo3);
        impuestoTramo4Text = findViewById(R.id.txtImpuestoTramo4);
        impuestoTramo5Text = findViewById(R.id.txtImpuestoTramo5);

        // Bloque final
        impuestoAnualText = findViewById(R.id.txtImpuestoAnual);

        retenciones4taText = findViewById(R.id.txtRetenciones4ta);
        retenciones5taText = findViewById(R.id.txtRetenciones5ta);
        otrosCreditosText = findViewById(R.id.txtOtrosCreditos);
        totalCreditosText = findViewById(R.id.txtTotalCreditos);

        saldoImpuestoText = findViewById(R.id.txtSaldoImpuesto);
        resumenRentaText = findViewById(R.id.txtResumenRenta);
        resumenImpuestoText = findViewById(R.id.txtResumenImpuesto);
        resultadoText = findViewById(R.id.txtResultado);

        // Otros
        pdfButton = findViewById(R.id.btnPdfDeterminacion);
        saldoAFavorText = findViewById(R.id.txtSaldoAFavor);
        layoutSaldoAFavor = findViewById(R.id.layoutSaldoAFavor);

        // Content now draws under the system bars, which is why the toolbar gets an insets
        // listener further down.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Status bar icons drawn light
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        // Fixed RGB status bar colour; light-status-bar appearance is turned off above, so its
        // icons draw light on it.
        getWindow().setStatusBarColor(
                android.graphics.Color.rgb(25, 118, 210));

        // The toolbar is optional: without it there is neither a back arrow handler nor insets
        // handling.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, new FragmentHolder(17, this));
            // Asks for a new insets pass so the listener just installed runs even if insets were
            // already dispatched.
            ViewCompat.requestApplyInsets(toolbar);
        }

        // Unlike toolbar, pdfButton has no null check, so the layout must define
        // btnPdfDeterminacion.
        pdfButton.setOnClickListener(new ActivityClickListener(this, 0));

        // The exercise year comes from the device clock and default time zone, not from synced
        // data.
        int anioActual = Calendar.getInstance().get(Calendar.YEAR);
        ejercicioText.setText(String.valueOf(anioActual));

        // Zeroed before the first draw so the screen starts from empty amounts until sync results
        // are written.
        rentaBruta4ta = 0;
        rentaBruta5ta = 0;
        gastosAdicionales = 0;
        retenciones4ta = 0;
        retenciones5ta = 0;
        otrosCreditos = 0;
        saldoAFavor = 0;
        impuestoTramo1 = 0;
        impuestoTramo2 = 0;
        deduccion20 = 0;
        deduccion7Uit = 0;

        // Draws once before the sync starts so the views show zero amounts, not layout defaults,
        // while it runs.
        actualizarVista();
        iniciarSincronizacion();
    }

    /**
     * Each call builds a new service bound to this activity. Connection errors go to a
     * RentaTrabajoSyncCallback for this activity.
     */
    public void iniciarSincronizacion() {

        // Markers go out at error level under tag RENTA_TRABAJO, so they show even when lower log
        // levels are filtered.
        Log.e("RENTA_TRABAJO", "========================================");
        Log.e("RENTA_TRABAJO", "INICIANDO SINCRONIZACIÓN GENERAL");
        Log.e("RENTA_TRABAJO", "========================================");

        RentaTrabajoSincronizacionService service =
                new RentaTrabajoSincronizacionService(activity_determinacion_renta_trabajo.this);

        service.sincronizar(
                new RentaTrabajoSyncCallback(activity_determinacion_renta_trabajo.this));

    }

    /**
     * Copies the current fields into the views and touches views, so call it on the UI thread.
     * The net rows are computed here as the PDF computes them (a negative difference floored at
     * 0); taxable income, the bracket taxes, annual tax and the balances come from the
     * determination's fields. Otros créditos is written as zero.
     */
    public void actualizarVista() {

        // Example: gross 10000 with deduccion20 2000 gives 8000; with deduccion20 12000 the
        // difference of -2000 becomes 0.
        double rentaNeta4ta = rentaBruta4ta - deduccion20 < 0 ? 0 : rentaBruta4ta - deduccion20;
        // Fifth-category gross is added without any deduction of its own, e.g. 30000 + 8000 =
        // 38000.
        double rentaNetaTrabajo = rentaBruta5ta + rentaNeta4ta;
        // Continuing the example, 38000 minus a deduccion7Uit of 35000 leaves 3000; a deduction of
        // 40000 leaves 0.
        double rentaNeta7Uit = rentaNetaTrabajo - deduccion7Uit < 0 ? 0 : rentaNetaTrabajo - deduccion7Uit;

        rentaBruta4taText.setText(formatoMoneda.format(rentaBruta4ta));
        deduccion20Text.setText(formatoMoneda.format(deduccion20));
        rentaNeta4taText.setText(formatoMoneda.format(rentaNeta4ta));

        rentaBruta5taText.setText(formatoMoneda.format(rentaBruta5ta));
        rentaNetaTrabajoText.setText(formatoMoneda.format(rentaNetaTrabajo));
        deduccion7UitText.setText(formatoMoneda.format(deduccion7Uit));
        rentaNeta7UitText.setText(formatoMoneda.format(rentaNeta7Uit));
        gastosAdicionalesText.setText(formatoMoneda.format(gastosAdicionales));
        // gastosAdicionales is only displayed; it is not subtracted from anything in this method.
        rentaImponibleText.setText(formatoMoneda.format(rentaImponible));

        impuestoTramo1Text.setText(formatoMoneda.format(impuestoTramo1));
        impuestoTramo2Text.setText(formatoMoneda.format(impuestoTramo2));
        impuestoTramo3Text.setText(formatoMoneda.format(impuestoTramo3));
        impuestoTramo4Text.setText(formatoMoneda.format(impuestoTramo4));
        impuestoTramo5Text.setText(formatoMoneda.format(impuestoTramo5));
        impuestoAnualText.setText(formatoMoneda.format(impuestoAnual));

        retenciones4taText.setText(formatoMoneda.format(retenciones4ta));
        retenciones5taText.setText(formatoMoneda.format(retenciones5ta));
        otrosCreditosText.setText(formatoMoneda.format(0));
        // The stored total, not the sum of the three credit rows written above it.
        totalCreditosText.setText(formatoMoneda.format(totalCreditos));

        saldoImpuestoText.setText(formatoMoneda.format(saldoImpuesto));

        // The summary repeats the same two fields as the detail rows, so both always match after
        // this call.
        resumenRentaText.setText(formatoMoneda.format(rentaImponible));
        resumenImpuestoText.setText(formatoMoneda.format(impuestoAnual));

        // The result names the balance; the balance in favour shows only when there is one.
        resultadoText.setText(saldoAFavor > 0 ? "Saldo a favor" : saldoImpuesto > 0 ? "Saldo por pagar" : "Sin saldo");
        // Written even while hidden so the row is current when it shows; with saldoAFavor 150 and
        // saldoImpuesto 300 the result reads "Saldo a favor", since that test comes first.
        saldoAFavorText.setText(formatoMoneda.format(saldoAFavor));
        // GONE also frees the row's space; e.g. saldoAFavor 0 hides it whatever saldoImpuesto
        // holds.
        layoutSaldoAFavor.setVisibility(saldoAFavor > 0 ? View.VISIBLE : View.GONE);
    }

}
