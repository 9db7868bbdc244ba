/*
 * Sets up the suspension form screen. It draws behind the system bars, colors the status bar,
 * prefills the date field with today's date as dd/MM/yyyy, makes the three amount fields
 * decimal-only and defaults two of them to 0. Clicks on the toolbar navigation, the declarations
 * button, the date field, its end icon and the emit button go to SuspensionClickListener with
 * codes 3, 4, 1, 2 and 0. BackgroundLoader with code 4 runs on a new thread. showDatePicker opens
 * a DatePickerDialog on today's date and passes the result to DateSetHandler.
 */
package com.elvador.miconta;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.BackgroundLoader;
import unnamed.ClickAction;
import unnamed.DateSetHandler;
import unnamed.SuspensionClickListener;
import unnamed.ToolbarInsetsListener;

public class activity_suspension_1609 extends AppCompatActivity {

    public MaterialToolbar toolbar;

    public MaterialButton btnDeclaraciones;

    public ConstraintLayout llSuspensionMenu;

    public MaterialCardView cardMontos;

    public TextInputLayout layoutFecha;

    public TextInputLayout layoutMontoCuarta;

    public TextInputLayout layoutMontoQuinta;

    public TextInputLayout layoutRetenciones;

    public TextInputEditText edtFecha;

    public TextInputEditText edtMontoCuarta;

    public TextInputEditText edtMontoQuinta;

    public TextInputEditText edtRetenciones;

    public MaterialButton btnEmitir;

    public FrameLayout progressContainer;

    public TextView txtProgreso;

    /**
     * Bound to the main looper at construction, so anything posted to it runs on the UI thread,
     * even when posted from a background thread.
     */
    public final Handler handler =

            new Handler(Looper.getMainLooper());

    public int selectedIndex = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // ======================================
        // LAYOUT PRINCIPAL
        // ======================================

        setContentView(R.layout.activity_suspension1609);

        // ======================================
        // REFERENCIAS UI
        // ======================================

        toolbar = findViewById(R.id.toolbar);

        btnDeclaraciones = findViewById(R.id.btnDeclaraciones);

        llSuspensionMenu = findViewById(R.id.idsuspensionmenu);

        MaterialCardView cardFecha = findViewById(R.id.cardFecha);

        cardMontos = findViewById(R.id.cardMontos);

        layoutFecha = findViewById(R.id.layoutFecha);

        layoutMontoCuarta = findViewById(R.id.layoutMontoCuarta);

        layoutMontoQuinta = findViewById(R.id.layoutMontoQuinta);

        layoutRetenciones = findViewById(R.id.layoutRetenciones);

        edtFecha = findViewById(R.id.edtFecha);

        edtMontoCuarta = findViewById(R.id.edtMontoCuarta);

        edtMontoQuinta = findViewById(R.id.edtMontoQuinta);

        edtRetenciones = findViewById(R.id.edtRetenciones);

        btnEmitir = findViewById(R.id.btnEmitir);

        progressContainer = findViewById(R.id.progressContainer);

        txtProgreso = findViewById(R.id.txtProgreso);

        // ======================================
        // CONFIGURACIÓN BASE VISUAL
        // ======================================

        WindowCompat.setDecorFitsSystemWindows(

                getWindow(),

                false
        );

        // ======================================
        // CONFIGURACIÓN INICIAL TOOLBAR
        // ======================================

        if (toolbar != null) {


// 🔑 BOTÓN VOLVER
            toolbar.setNavigationOnClickListener(
                    new SuspensionClickListener(this, 3));
        }

// ======================================
// BOTÓN VOLVER A DECLARACIONES
// ======================================

        if (btnDeclaraciones != null) {

            btnDeclaraciones.setOnClickListener(new SuspensionClickListener(this, 4));
        }


        WindowCompat.setDecorFitsSystemWindows(
                getWindow(),
                false
        );

        // Íconos claros en la barra de estado
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(false);

        getWindow()
                .setStatusBarColor(

                        Color.rgb(

                                25,

                                118,

                                210
                        )
                );


        // With setDecorFitsSystemWindows(false), the content begins under the status bar; this
        // ClickAction with code 23 receives the toolbar's insets.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new ClickAction(23, this));

// ======================================
// FECHA ACTUAL
// ======================================

        Calendar calendar = Calendar.getInstance();

        // The pattern fixes the order and widths (two-digit day and month, four-digit year); the
        // default locale only affects how the digits are rendered.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        edtFecha.setText(dateFormat.format(calendar.getTime()));

        if (layoutFecha != null) {

            // Clears any error on the date field now that it holds a valid date.
            layoutFecha.setError(null);
        }

// Los montos siempre visibles
        if (cardMontos != null) {

            cardMontos.setVisibility(
                    View.VISIBLE);
        }

// Selección manual
        edtFecha.setOnClickListener(new SuspensionClickListener(this, 1));


        // Both the field and its end icon lead to date selection, through codes 1 and 2 of the
        // same listener class.
        layoutFecha.setEndIconOnClickListener(new SuspensionClickListener(this, 2));


        // ======================================
// CONFIGURACIÓN VALORES NUMÉRICOS
// ======================================

        if (edtMontoCuarta != null) {

            // The number class plus the decimal flag allows digits and a decimal point but no
            // minus sign, because the signed flag is not set.
            edtMontoCuarta.setInputType(

                    InputType.TYPE_CLASS_NUMBER |

                    InputType.TYPE_NUMBER_FLAG_DECIMAL
            );
        }

        if (edtMontoQuinta != null) {

            edtMontoQuinta.setInputType(

                    InputType.TYPE_CLASS_NUMBER |

                    InputType.TYPE_NUMBER_FLAG_DECIMAL
            );
        }

        if (edtRetenciones != null) {

            edtRetenciones.setInputType(

                    InputType.TYPE_CLASS_NUMBER |

                    InputType.TYPE_NUMBER_FLAG_DECIMAL
            );
        }


// Valor inicial
        if (edtMontoQuinta != null
                && edtMontoQuinta
                .getText()
                .toString()
                .trim()
                .isEmpty()) {

            // Filled only when empty or whitespace, so text already in the field is kept;
            // edtMontoCuarta gets no default and keeps whatever the layout gives it.
            edtMontoQuinta.setText("0");
        }

        if (edtRetenciones != null
                && edtRetenciones
                .getText()
                .toString()
                .trim()
                .isEmpty()) {

            edtRetenciones.setText("0");
        }

// ======================================
// CARGA EN SEGUNDO PLANO
// ======================================
        Thread backgroundThread = new Thread(new BackgroundLoader(4, this));
        // Starts after every field has its initial value and before the emit listener is attached;
        // it is a plain thread, not tied to the activity lifecycle.
        backgroundThread.start();

        // ======================================
// BOTÓN EMITIR SUSPENSIÓN
// ======================================

        if (btnEmitir != null) {

            // Hiding progressContainer only at the end of onCreate is fine, because clicks cannot
            // be delivered before onCreate returns.
            btnEmitir.setOnClickListener(new SuspensionClickListener(this, 0));

        }

        // ======================================
// INSETS MENÚ INFERIOR
// ======================================

        if (llSuspensionMenu != null) {

            // The bottom menu gets its own insets listener; the requestApplyInsets call that
            // follows triggers a dispatch right away.
            ViewCompat.setOnApplyWindowInsetsListener(llSuspensionMenu,

                    new ToolbarInsetsListener());
        }

        ViewCompat.requestApplyInsets(llSuspensionMenu);


        // ======================================
// OCULTAR PROGRESALERT INICIALMENTE
// ======================================

        if (progressContainer != null) {

            // Starts gone and takes no layout space until other code makes it visible.
            progressContainer.setVisibility(

                    View.GONE
            );
        }

}

    // =========================
// MUESTRA EL AGREGAR FECHA
// =========================
    public final void showDatePicker() {

        // Calendar.MONTH is zero-based, and DatePickerDialog also expects a zero-based month, so
        // the value is passed through unchanged.
        Calendar calendar =
                Calendar.getInstance();

        // The picked date goes to DateSetHandler with this activity and code 1; this method does
        // not wait for the choice.
        DatePickerDialog dialog =

                new DatePickerDialog(

                        this,

                        new DateSetHandler(

                                activity_suspension_1609.this,

                                1
                        ),

                        calendar.get(
                                Calendar.YEAR),

                        calendar.get(
                                Calendar.MONTH),

                        calendar.get(
                                Calendar.DAY_OF_MONTH)
                );

        // show returns at once; the dialog belongs to this activity's window.
        dialog.show();
    }
}
