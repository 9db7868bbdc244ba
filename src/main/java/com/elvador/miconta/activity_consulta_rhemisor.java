/*
 * Runs a query for fee receipts and shows them in a list with their total amount and count.
 * onCreate binds the views, fills the date fields with a one-month range ending today, wires the
 * listeners and starts a first search right away. startSearch clears the previous results, shows
 * placeholders and progress, disables the query button and hands the work to a BackgroundTask on a
 * new thread. Results come back through showReceipts, which sorts the list, totals it and sets the
 * adapter, or through showError, which re-enables the button and shows a snackbar. Both paths
 * share totalImporte and the total views through updateTotals.
 */
package com.elvador.miconta;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.elvador.models.ReciboHonorarios;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import unnamed.StringUtil;
import unnamed.ThemedActivity;
import unnamed.InsetsListener;
import unnamed.ReciboContribucionAdapter;
import unnamed.BackgroundTask;
import unnamed.RhEmisorPresenter;
import unnamed.CheckedListener;
import unnamed.DateSetHandler;
import unnamed.ReceiptComparator;

public class activity_consulta_rhemisor extends ThemedActivity {

    public static final int INIT_TRIGGER = 0;

    public TextInputEditText txtFechaInicio, txtFechaFin;
    public MaterialButton btnConsultar;
    public RecyclerView recyclerRH;
    public View progress;
    public ConstraintLayout mainLayoutRH;
    public MaterialToolbar toolbarRH;
    public MaterialSwitch swBusquedaAvanzada;
    public LinearLayout layoutFechas;
    public TextView txtTotalImporte;
    public TextView txtTotalCount;
    public TextView txtTopeAnual;
    public TextView txtSaldoRetencion;
    public TextView txtEstadoRetencion;
    /**
     * The annual-cap views under the names ActivityTaskRunnable kind 16 uses.
     */
    public TextView annualCapView, balanceView, statusBadge;

    /**
     * Unformatted sum of the listed receipts. startSearch resets it to 0, and updateTotals
     * overwrites it only when it gets a non-null list.
     */
    public double totalImporte = 0;
    public int pendingDisclaimerAccept = -1;

    // Launcher para recibir el resultado de una actividad
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new RhEmisorPresenter(this)
    );

    /**
     * The picker always opens on today's date, whatever the field holds. The chosen date goes to
     * targetInput through DateSetHandler.
     */
    public final void showDatePicker(TextInputEditText targetInput) {
        Calendar cal = Calendar.getInstance();
        new DatePickerDialog(
                this,
                new DateSetHandler(targetInput, 0),
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        ).show();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_rhemisor);

        txtFechaInicio = findViewById(R.id.txtFechaInicio);
        txtFechaFin = findViewById(R.id.txtFechaFin);
        btnConsultar = findViewById(R.id.btnConsultar);
        recyclerRH = findViewById(R.id.recyclerRH);
        progress = findViewById(R.id.progress);
        mainLayoutRH = findViewById(R.id.mainLayoutRH);
        toolbarRH = findViewById(R.id.toolbarRH);
        swBusquedaAvanzada = findViewById(R.id.swBusquedaAvanzada);
        layoutFechas = findViewById(R.id.layoutFechas);
        TextView lblTitulo = findViewById(R.id.txtTituloPeriodo);
        TextView lblSubtitulo = findViewById(R.id.txtSubtituloPeriodo);
        txtTotalImporte = findViewById(R.id.txtTotalImporte);
        txtTotalCount = findViewById(R.id.txtTotal);
        txtTopeAnual = findViewById(R.id.txtTopeAnual);
        txtSaldoRetencion = findViewById(R.id.txtSaldoRetencion);
        txtEstadoRetencion = findViewById(R.id.txtEstadoRetencion);
        annualCapView = txtTopeAnual;
        balanceView = txtSaldoRetencion;
        statusBadge = txtEstadoRetencion;

        recyclerRH.setLayoutManager(new LinearLayoutManager(this));

        // --- FECHA POR DEFECTO: último mes ---
        Calendar cal = Calendar.getInstance();
        // The end date is today and the start date is one calendar month earlier. Calendar.add
        // clamps the day when the earlier month is shorter, so the 31st falls back to that month's
        // last day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        txtFechaFin.setText(sdf.format(cal.getTime())); // fecha Hasta = hoy
        cal.add(Calendar.MONTH, -1); // restamos 1 mes para fecha Desde
        txtFechaInicio.setText(sdf.format(cal.getTime()));

        // --- CLICK LISTENERS ---
        txtFechaInicio.setOnClickListener(v -> showDatePicker(txtFechaInicio));
        txtFechaFin.setOnClickListener(v -> showDatePicker(txtFechaFin));
        btnConsultar.setOnClickListener(v -> {
            // With the advanced switch on, the search starts at once. Otherwise a non-cancelable
            // dialog must be accepted first, and "Cancelar" only closes it.
            if (swBusquedaAvanzada.isChecked()) {
                startSearch();
                return;
            }

            new android.app.AlertDialog.Builder(this)
                    .setTitle("Importante")
                    .setMessage("Por favor, verifica que el período seleccionado sea correcto antes de continuar. MiConta se enfoca en el registro y consulta antes de iniciar el trámite en SUNAT.")
                    .setCancelable(false)
                    .setPositiveButton("Aceptar", (dialog, which) -> startSearch())
                    .setNegativeButton("Cancelar", null)
                    .show();
        });

        applyInsets(recyclerRH);

// Listener de click en el botón "Regresar"
        toolbarRH.setNavigationOnClickListener(v -> finish());

// Aplicar insets a las vistas principales
        ViewCompat.setOnApplyWindowInsetsListener(toolbarRH, new RhEmisorPresenter(this));
        ViewCompat.setOnApplyWindowInsetsListener(mainLayoutRH, new InsetsListener(25));

        // Asks for insets now, so both listeners run on the first layout pass instead of waiting
        // for a later inset change.
        ViewCompat.requestApplyInsets(toolbarRH);
        ViewCompat.requestApplyInsets(mainLayoutRH);

        swBusquedaAvanzada.setOnCheckedChangeListener(new CheckedListener(this, 2));

        // The first search runs during creation. It needs progress and btnConsultar bound above,
        // because startSearch uses them without null checks. If the switch is off at this point,
        // getDateRange covers the whole current year and the default month in the fields is not
        // used.
        startSearch();
    }

    /**
     * The corner radius is 11 dp turned into pixels. At density 2.0 it is 22 px. A fresh drawable
     * is built on each call.
     */
    public final void styleStatusBadge() {
        if (txtEstadoRetencion == null) return;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F8FAFC"));
        bg.setCornerRadius(11f * getResources().getDisplayMetrics().density);
        txtEstadoRetencion.setBackground(bg);
        txtEstadoRetencion.setTextColor(Color.parseColor("#607D8B"));
    }

    /**
     * The adapter is set to null first so rows from an earlier query disappear while the new one
     * runs.
     */
    public final void startSearch() {
        recyclerRH.setAdapter(null);
        if (txtTotalImporte != null) txtTotalImporte.setText("S/ 0.00");
        if (txtTotalCount != null) txtTotalCount.setText("0 recibos encontrados");
        totalImporte = 0;
        if (txtTotalImporte != null) txtTotalImporte.setTextColor(Color.rgb(21, 101, 192));
        if (txtTopeAnual != null) txtTopeAnual.setText("Tope anual: consultando...");
        if (txtSaldoRetencion != null) txtSaldoRetencion.setText("Saldo disponible: --");
        if (txtEstadoRetencion != null) {
            txtEstadoRetencion.setText("Consultando límite anual...");
            styleStatusBadge();
        }
        progress.setVisibility(View.VISIBLE);
        // The button stays disabled until something re-enables it, such as showError, so repeated
        // taps cannot start a second concurrent search.
        btnConsultar.setEnabled(false);
        new Thread(new BackgroundTask(this, 4)).start();
    }

    /**
     * The switch decides which range applies. When it is off, the range is the whole current year,
     * built from the year and fixed day/month prefixes. When it is on, the raw field texts are
     * returned without any check.
     */
    public final String[] getDateRange() {
        int year = Calendar.getInstance().get(Calendar.YEAR);

        if (!swBusquedaAvanzada.isChecked()) {
            return new String[]{
                    StringUtil.buildDate(year, "01/01/"),
                    StringUtil.buildDate(year, "31/12/")
            };
        }

        return new String[]{
                txtFechaInicio.getText().toString(),
                txtFechaFin.getText().toString()
        };
    }
    public final void showReceipts(ArrayList<ReciboHonorarios> lista) {

        try{
            // If sorting throws, a warning is logged and the list keeps its incoming order. Totals
            // and the adapter are still set.
            Collections.sort(lista, new ReceiptComparator(2));
        }catch(Exception e){
            Log.w("RH_CONSOLIDADO","No se pudo ordenar la lista",e);
        }

        updateTotals(lista);

        // The adapter is handed the same list that was just sorted and totalled, so rows and
        // totals match.
        ReciboContribucionAdapter adapter = new ReciboContribucionAdapter(lista, new RhEmisorPresenter(this));
        recyclerRH.setAdapter(adapter);
    }
    public final void showError(String mensaje){
        // The progress and button state are undone here. The views are reset with a null list,
        // which leaves totalImporte at the 0 that startSearch set.
        progress.setVisibility(View.GONE);
        btnConsultar.setEnabled(true);
        updateTotals(null);
        new Thread(new BackgroundTask(this, 2)).start();

        Snackbar snack = Snackbar.make(
                findViewById(android.R.id.content),
                mensaje,
                Snackbar.LENGTH_LONG
        );

        // "Cerrar" only closes the snackbar: the action dismisses it after the listener runs.
        snack.setAction("Cerrar", v -> { });

        snack.show();
    }

    public final void updateTotals(java.util.List<ReciboHonorarios> lista){
        // If either total view is missing, nothing is updated, and totalImporte is left untouched
        // as well.
        if(txtTotalImporte == null || txtTotalCount == null) return;

        // A null list shows zero totals and keeps both views visible. It does not touch
        // totalImporte.
        if(lista == null){
            txtTotalImporte.setText("S/ 0.00");
            txtTotalCount.setText("0 recibos encontrados");
            txtTotalImporte.setVisibility(View.VISIBLE);
            txtTotalCount.setVisibility(View.VISIBLE);
            return;
        }

        double total = 0.0;
        for(ReciboHonorarios rh : lista){
            // Null and REVERTIDO receipts (any letter case) are left out of the sum but still
            // counted below. With amounts 1000, 250.5 and a REVERTIDO 500, the total reads "S/
            // 1,250.50" and the count reads "3 recibos encontrados".
            if(rh == null) continue;
            String estado = rh.getEstado();
            if(estado != null && estado.equalsIgnoreCase("REVERTIDO")) continue;
            total += rh.getImporte();
        }
        // The grouping and decimal symbols follow the default locale. With comma grouping, 1234.5
        // shows as "1,234.50".
        DecimalFormat df = new DecimalFormat("#,##0.00");

        totalImporte = total;

        String totalTexto = "S/ " + df.format(total);
        txtTotalImporte.setText(totalTexto);

        // The count is every list entry, including null and reverted ones. One entry gives the
        // singular "1 recibo encontrado", and 0 gives "0 recibos encontrados".
        int count = lista.size();
        if(count == 1){
            txtTotalCount.setText("1 recibo encontrado");
        }else{
            txtTotalCount.setText(count + " recibos encontrados");
        }

        txtTotalImporte.setVisibility(View.VISIBLE);
        txtTotalCount.setVisibility(View.VISIBLE);
    }
}
