/*
 * Drives the contributions query screen. onCreate binds the views, attaches inset listeners to the
 * toolbar and main layout, opens the Assistant, records the current screen in UserContext and runs
 * a first query. Every query, whether the first one or one from the button, goes through
 * loadContribuciones. It resets the list and totals, shows progress, disables the button and hands
 * the work to a ContribucionesTask on a new thread that receives this activity. onDestroy stops
 * the assistant's timer and animation before the activity goes away.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;

import unnamed.Assistant;
import unnamed.ContribucionesTask;
import unnamed.FragmentHolder;
import unnamed.BaseScreenActivity;
import unnamed.InsetsListener;
import unnamed.UserContext;

/**
 * Queries SUNAT contribuciones on a background thread. The assistant opens in onCreate and is torn
 * down in onDestroy.
 */
public class activity_consulta_contribuciones
        extends BaseScreenActivity {

    /**
     * Passed as the second constructor argument of every ContribucionesTask started here.
     */
    public static final int ZERO = 0x0;

    public MaterialButton consultarButton;

    public ConstraintLayout mainLayout;

    public ProgressBar progressBar;

    public RecyclerView contribucionesRecycler;

    public Assistant asistente;

    public TextInputEditText periodoInput;

    public MaterialToolbar toolbar;

    public TextView totalBaseText;
    public TextView totalMontoText;

    public int selectedIndex = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(
                R.layout.activity_consulta_contribuciones
        );

    /*
     * =========================
     * VINCULACIÓN VISTAS
     * =========================
     */

        periodoInput =
                findViewById(R.id.txtPeriodoActual);

        totalBaseText =
                findViewById(R.id.txtTotalBaseImponible);

        totalMontoText =
                findViewById(R.id.txtTotalMontoAportado);

        consultarButton =
                findViewById(R.id.btnConsultar);

        progressBar =
                findViewById(R.id.progress);

        contribucionesRecycler =
                findViewById(R.id.recyclerContribuciones);

        // The layout manager is set once here; loadContribuciones only swaps the adapter, so the
        // list keeps this vertical layout across queries.
        contribucionesRecycler.setLayoutManager(
                new LinearLayoutManager(this)
        );

        mainLayout =
                findViewById(R.id.mainLayoutct);

        toolbar =
                findViewById(R.id.toolbarContribuciones);

        toolbar.setNavigationOnClickListener(

                view -> finish()

        );

    /*
     * =========================
     * INSETS
     * =========================
     */

        ViewCompat.setOnApplyWindowInsetsListener(

                toolbar,

                new FragmentHolder(
                        14,
                        this
                )

        );

        ViewCompat.setOnApplyWindowInsetsListener(

                mainLayout,

                new InsetsListener(24)

        );

        // Requesting insets right after attaching the listeners makes both run once now instead of
        // waiting for the next system inset change.
        ViewCompat.requestApplyInsets(
                toolbar
        );

        ViewCompat.requestApplyInsets(
                mainLayout
        );

    /*
     * =========================
     * ASISTENTE
     * =========================
     */

        asistente =
                new Assistant(this);

        // The assistant opens before the first load, so it is already shown while that query runs.
        asistente.open();

        // 27 + 34 - 52 evaluates to 9, the screen value stored in the shared UserContext while
        // this activity is set up.
        UserContext.currentScreen =
                27 + 34 - 52;

    /*
     * =========================
     * CARGAR DATOS
     * =========================
     */

        loadContribuciones();

    /*
     * =========================
     * BOTÓN CONSULTAR
     * =========================
     */

        consultarButton.setOnClickListener(

                view -> loadContribuciones()

        );

    /*
     * =========================
     * PERIODO ACTUAL
     * =========================
     */

        int year =
                Calendar
                        .getInstance()
                        .get(Calendar.YEAR);

        // Only the year from Calendar is shown after the "Periodo Actual: " label.
        periodoInput.setText(
                "Periodo Actual: " + year
        );

    }

    @Override
    public final void onDestroy() {

        // The assistant's timer and animation are stopped before super.onDestroy, so neither keeps
        // running for a destroyed activity.
        Assistant screen = asistente;

        // asistente is assigned in onCreate, so this null check only matters if onCreate stopped
        // before that assignment.
        if (screen != null) {

            screen.timer.cancel();

            LottieAnimationView animation =
                    screen.animationView;

            if (animation != null) {

                animation.cancelAnimation();

                // After cancelling, progress is reset to 0 so the animation rests on its first
                // frame.
                screen.animationView.setProgress(0.0F);

            }

        }

        super.onDestroy();

    }

    /**
     * Clears the adapter and both totals first so results from the previous query never stay on
     * screen beside a new one. It disables the button so a second tap cannot start an overlapping
     * thread. Nothing in this method hides the progress bar or enables the button again.
     */
    public final void loadContribuciones() {

        contribucionesRecycler.setAdapter(null);

        totalBaseText.setText(
                "S/ 0.00"
        );

        totalMontoText.setText(
                "S/ 0.00"
        );

        progressBar.setVisibility(
                View.VISIBLE
        );

        consultarButton.setEnabled(
                false
        );

        Snackbar.make(

                findViewById(
                        android.R.id.content
                ),

                "Iniciando consulta SUNAT...",

                Snackbar.LENGTH_SHORT

        ).show();

        // The query runs on a plain background thread, so it stays off the main thread. The task
        // receives this activity and ZERO.
        new Thread(
                new ContribucionesTask(
                        this,
                        ZERO
                )
        ).start();

    }

}
