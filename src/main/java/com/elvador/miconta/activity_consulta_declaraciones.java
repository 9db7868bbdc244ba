/*
 * Lists the declarations filed in the current calendar year. onCreate binds the views, connects a
 * ListItemAdapter to the shared declaraciones list, hides the new-suspension button and starts the
 * first load. loadDeclaraciones builds a range from the first of January to today, switches the
 * screen to its loading state and hands the range to a DeclaracionesTask on a new thread that
 * receives this activity. A reload also happens when a new Intent arrives with
 * RECARGAR_DECLARACIONES set to true, or on resume once reloadOnResume has been set.
 */
package com.elvador.miconta;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.DeclaracionesClickListener;
import unnamed.DeclaracionesPresenter;
import unnamed.DeclaracionesTask;
import unnamed.ListItemAdapter;

public class activity_consulta_declaraciones extends AppCompatActivity {

    public static final int ZERO = 0x0;

    public static final int INIT_TRIGGER = 0;

    public MaterialToolbar toolbar;

    public TextView periodoText;
    public TextView estadoText;
    public TextView cantidadText;

    public MaterialButton consultarButton;

    public RecyclerView declaracionesRecycler;

    public View loadingLayout;
    public View emptyLayout;

    /**
     * A one-shot flag: onResume clears it before reloading, so each time it is set to true yields
     * exactly one reload.
     */
    public boolean reloadOnResume = false;

    public int year;

    public MaterialButton nuevaSuspensionButton;

    /**
     * The same list instance is handed to the adapter, so the rows shown are whatever this list
     * holds when the adapter next redraws.
     */
    public final ArrayList declaraciones =
            new ArrayList<>();

    public int selectedPosition = -1;

    public ListItemAdapter adapter;

    /** The names the list's helpers use: loading view, list, status text; spinner, empty text. */
    public View progressContainer, contentView, progressBar;
    public TextView statusText, emptyMessage;


    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consulta_declaraciones);

        toolbar = findViewById(R.id.toolbar);

        periodoText = findViewById(R.id.txtPeriodo);
        consultarButton = findViewById(R.id.btnConsultar);
        nuevaSuspensionButton = findViewById(R.id.btnNuevaSuspension);
        declaracionesRecycler = findViewById(R.id.rvDeclaraciones);

        emptyLayout = findViewById(R.id.layoutEmpty);
        loadingLayout = findViewById(R.id.layoutLoading);

        cantidadText = findViewById(R.id.txtCantidad);
        estadoText = findViewById(R.id.txtEstado);

        // These aliases refer to the same view objects as loadingLayout, declaracionesRecycler and
        // estadoText, so updates through either name reach the same views. progressBar and
        // emptyMessage are looked up on their own.
        progressContainer = loadingLayout;
        contentView = declaracionesRecycler;
        statusText = estadoText;
        progressBar = findViewById(R.id.progressDeclaraciones);
        emptyMessage = findViewById(R.id.txtEmptyMessage);

        // The listener is attached now, but the button is hidden further down, so it cannot be
        // tapped until something makes it visible.
        nuevaSuspensionButton.setOnClickListener(

                new DeclaracionesClickListener(
                        this,
                        0
                )

        );

        // =========================
        // BARRA DE ESTADO
        // =========================
        WindowCompat.setDecorFitsSystemWindows(
                getWindow(),
                false
        );

        // Iconos claros en la barra de estado
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(false);

        // =========================
        // BOTÓN REGRESAR
        // =========================
        toolbar.setNavigationOnClickListener(
                view -> finish()
        );

        // =========================
        // INSETS (SAFE ZONE)
        // =========================
        ViewCompat.setOnApplyWindowInsetsListener(
                toolbar,
                new DeclaracionesPresenter(
                        this
                )
        );

        // =========================
        // RECYCLER
        // =========================
        declaracionesRecycler.setLayoutManager(

                new LinearLayoutManager(
                        this
                )

        );


        // A second DeclaracionesPresenter instance is created for the adapter, separate from the
        // one listening for toolbar insets.
        adapter = new ListItemAdapter(2, this.declaraciones, new DeclaracionesPresenter(
                this
        ));

        // =========================
        // ADAPTER
        // =========================
        declaracionesRecycler.setAdapter(
                this.adapter
        );

        // =========================
        // PERIODO ACTUAL
        // =========================
        year =
                Calendar.getInstance()
                        .get(
                                Calendar.YEAR
                        );

        periodoText.setText(
                "Periodo Actual: "
                        + year
        );

        estadoText.setText(
                "Sin consultar"
        );

        // These are starting values, shown until a query reports back.
        cantidadText.setText(
                "0"
        );

        nuevaSuspensionButton.setVisibility(
                View.GONE
        );

        // =========================
        // FOCUS
        // =========================
        ViewCompat.requestApplyInsets(
                toolbar
        );

        // The first query starts at once, so the "Sin consultar" text set above is replaced by
        // "Consultando..." before onCreate returns.
        loadDeclaraciones();

    }


    @Override
    public final void onNewIntent(
            Intent intent
    ) {

        super.onNewIntent(
                intent
        );

        // setIntent replaces the stored Intent, so later getIntent calls see this one rather than
        // the Intent that first created the activity.
        setIntent(
                intent
        );

        // The extra defaults to false, so an Intent without it only replaces the stored Intent and
        // triggers no query.
        boolean recargar =
                intent.getBooleanExtra(
                        "RECARGAR_DECLARACIONES",
                        false
                );

        if (
                recargar
        ) {

            Log.d(
                    "DECLARACIONES",
                    "REGRESO DE CONSTANCIA 1609 → RECARGANDO DECLARACIONES"
            );

            loadDeclaraciones();

        }

    }

    @Override
    public final void onResume() {

        super.onResume();

        if (toolbar != null)
        {
            // Insets are requested again on every resume, so the toolbar listener reapplies its
            // padding after the user returns from another screen.
            ViewCompat.requestApplyInsets(
                    toolbar
            );

        }

        if (

                reloadOnResume

        ) {

            reloadOnResume =
                    false;

            loadDeclaraciones();

        }

    }


    public final void loadDeclaraciones() {

        Calendar calendar = Calendar.getInstance();

        year =
                calendar.get(
                        Calendar.YEAR
                );

        // The range always starts on the first of January of the current year, with %04d padding
        // the year to four digits. For year Y the string is "01/01/" followed by Y.
        String DESDE =
                String.format(

                        Locale.getDefault(),

                        "01/01/%04d",

                        year
                );

        // hasta comes from the same Calendar instance as year, so both ends of the range are taken
        // at the same moment and cannot straddle a year change. It is today's date in dd/MM/yyyy
        // form.
        String hasta =
                new SimpleDateFormat(
                        "dd/MM/yyyy",
                        Locale.getDefault()
                )
                        .format(
                                calendar.getTime()
                        );

        Log.e(
                "DECLARACIONES",
                "================================"
        );

        Log.e(
                "DECLARACIONES",
                "CONSULTA PERIODO ACTUAL"
        );

        Log.e(
                "DECLARACIONES",
                "PERIODO = "
                        + year
        );

        Log.e(
                "DECLARACIONES",
                "DESDE = "
                        + DESDE
        );

        Log.e(
                "DECLARACIONES",
                "HASTA = "
                        + hasta
        );

        Log.e(
                "DECLARACIONES",
                "================================"
        );

        // The empty view and the list are hidden and the loading view is shown before the thread
        // starts, so old rows never appear during a new query.
        emptyLayout.setVisibility(
                View.GONE
        );

        declaracionesRecycler.setVisibility(
                View.GONE
        );

        loadingLayout.setVisibility(
                View.VISIBLE
        );
        estadoText.setText("Consultando...");
        // Disabling the button prevents a second, overlapping query; nothing in this method
        // enables it again.
        consultarButton.setEnabled(false);

        // The range and 13 go to the DeclaracionesTask, which runs on its own thread with a
        // reference to this activity.
        new Thread(
                new DeclaracionesTask(
                        this,
                        DESDE,
                        hasta,
                        13
                )
        ).start();

    }


}
