/*
 * Prepares the ITF query form. A dropdown lists monthly periods from the current year back five
 * years, and a text shows the final period, five months after the chosen start. onCreate builds
 * the periods, preselects the current month and recalculates the final period whenever another
 * start is picked. The query itself is left to an ItfClickListener bound to this activity. The
 * assistant is opened and the current screen recorded in UserContext, as the contributions screen
 * also does.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.elvador.models.PeriodoItem;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.Assistant;
import unnamed.BaseScreenActivity;
import unnamed.ItfClickListener;
import unnamed.UserContext;

public class activity_consulta_itf extends BaseScreenActivity {

    public static final int ZERO = 0x0;

    public AutoCompleteTextView periodoInicioInput;

    public TextView periodoFinalText;

    public MaterialButton consultarButton;

    public RecyclerView itfRecycler;

    public ProgressBar progressBar;

    public View emptyView;

    public TextView totalText;

    /**
     * Holds the start period currently chosen. It is set by the preselection loop and by the
     * dropdown's item listener.
     */
    public PeriodoItem selectedPeriodo;

    public Assistant asistente;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consulta_itf);

        periodoInicioInput = findViewById(R.id.cboPeriodoInicio);
        periodoFinalText = findViewById(R.id.txtPeriodoFinal);
        consultarButton = findViewById(R.id.btnConsultar);
        itfRecycler = findViewById(R.id.recyclerITF);
        progressBar = findViewById(R.id.progress);
        totalText = findViewById(R.id.txtTotal);
        emptyView = findViewById(R.id.lytEmptyState);

        findViewById(R.id.btnRegresaritf)
                .setOnClickListener(
                        view -> finish()
                );

        asistente =
                new Assistant(this);

        asistente.open();

        // (21 + 37) - 53 evaluates to 5, the screen value stored in the shared UserContext.
        UserContext.currentScreen =
                (21 + 37) - 53;

        itfRecycler.setLayoutManager(
                new LinearLayoutManager(this)
        );

        // Window padding is applied to the list only.
        applyWindowPadding(itfRecycler);

        ArrayList<PeriodoItem> periodos =
                new ArrayList<>();

        String[] meses =
                {

                        "Enero",
                        "Febrero",
                        "Marzo",
                        "Abril",
                        "Mayo",
                        "Junio",
                        "Julio",
                        "Agosto",
                        "Septiembre",
                        "Octubre",
                        "Noviembre",
                        "Diciembre"

                };

        int yearActual =
                Calendar
                        .getInstance()
                        .get(Calendar.YEAR);

        int yearInicio =
                yearActual - 5;

        // Both bounds are inclusive: the years from yearActual down to yearActual - 5 give six
        // years of twelve months, 72 periods, newest first. The current year's later months are
        // included too.
        for (int year = yearActual; year >= yearInicio; year--) {

            for (int mes = 12; mes >= 1; mes--) {

                // codigo is YYYYMM with zero padding; for example, year 2024 and month 3 give
                // "202403". plusFiveMonths relies on this six-character shape.
                String codigo = String.format(
                        "%04d%02d",
                        year,
                        mes
                );

                // mes runs from 1 to 12 while the array is zero-based, hence mes - 1.
                String descripcion =
                        meses[mes - 1] + " " + year;

                periodos.add(

                        new PeriodoItem(
                                codigo,
                                descripcion
                        )

                );

            }

        }

        // ArrayAdapter renders each row with the PeriodoItem's toString.
        ArrayAdapter<PeriodoItem> adapter =

                new ArrayAdapter<>(

                        this,

                        android.R.layout.simple_list_item_1,

                        periodos

                );

        periodoInicioInput.setAdapter(adapter);

        Calendar hoy = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so 1 is added to match the codigo format.
        String periodoActual =

                String.format(

                        "%04d%02d",

                        hoy.get(Calendar.YEAR),

                        hoy.get(Calendar.MONTH) + 1

                );

        for (PeriodoItem periodo : periodos) {

            if (periodo.getCodigo().equals(periodoActual)) {

                selectedPeriodo = periodo;

                // Passing false to setText fills the field without filtering the dropdown or
                // opening it.
                periodoInicioInput.setText(
                        periodo.toString(),
                        false
                );

                periodoFinalText.setText(

                        "Período Final: "
                                + plusFiveMonths(periodoActual)

                );

                // The loop stops at the first match. The current month is in the list because the
                // whole current year is generated.
                break;

            }

        }

        periodoInicioInput.setOnItemClickListener(
                (parent, view, position, id) -> {

                    selectedPeriodo =
                            (PeriodoItem) parent.getItemAtPosition(position);

                    // The final period is recomputed from the picked code every time, so it never
                    // lags behind the selection.
                    String finalPeriodo =
                            plusFiveMonths(
                                    selectedPeriodo.getCodigo()
                            );

                    periodoFinalText.setText(
                            "Período Final: " + finalPeriodo
                    );

                }
        );

        consultarButton.setOnClickListener(
                new ItfClickListener(
                        this,
                        1
                )
        );

    }

    /**
     * Expects a YYYYMM string of at least six characters; a shorter or non-numeric one makes
     * substring or parseInt throw. It adds five months and carries over into the year. For
     * example, "202409" reaches month 14, then becomes month 2 of 2025, giving "202502", while
     * "202403" gives "202408".
     */
    public static String plusFiveMonths(String periodo) {

        int year =
                Integer.parseInt(
                        periodo.substring(0, 4)
                );

        int month =
                Integer.parseInt(
                        periodo.substring(4, 6)
                );

        month += 5;

        // A loop rather than a single subtraction also normalises input months above 12; for
        // example, "202415" reaches 20 and ends as "202508".
        while (month > 12) {

            month -= 12;

            year++;

        }

        return String.format(
                "%04d%02d",
                year,
                month
        );

    }

}
