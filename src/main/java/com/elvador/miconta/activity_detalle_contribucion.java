/*
 * Shows the fields of one ContribucionRetencion, read from the launching Intent's "ITEM" extra, as
 * text. The period is reformatted and the amounts are formatted with a shared DecimalFormat. If
 * the extra is missing, the method returns early. The views then keep their layout text, and
 * insets, the back button handler, the assistant and UserContext.currentScreen are never set up.
 * Otherwise the screen ends by loading an Assistant and setting UserContext.currentScreen to 10.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvador.models.ContribucionRetencion;

import java.text.DecimalFormat;

import unnamed.ActionHandler;
import unnamed.Assistant;
import unnamed.UserContext;
import unnamed.ThemedActivity;

/**
 * Muestra el detalle individual de un ContribucionRetencion seleccionado.
 */
public class activity_detalle_contribucion extends ThemedActivity {

    public TextView txtTributo;
    public TextView txtPeriodo;
    public TextView txtEmpresa;
    public TextView txtRuc;
    public TextView txtOrden;
    public TextView txtFormulario;
    public TextView txtFecha;
    public TextView txtBase;
    public TextView txtAportado;
    public TextView txtCodigo;
    public TextView txtTotal;
    public Assistant asistente;

    public static final int RESULT_CODE = 0 ;

    /**
     * Shared by every amount on the screen: two decimals, grouped thousands and locale-dependent
     * separators. For example, 1500 becomes "1,500.00" in a locale with comma grouping.
     */
    public final DecimalFormat amountFormat = new DecimalFormat("#,##0.00");

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_contribucion);

        // 1. Referencias UI
        txtTributo = findViewById(R.id.txtTributo);
        txtPeriodo = findViewById(R.id.txtPeriodo);
        txtEmpresa = findViewById(R.id.txtEmpresa);
        txtRuc     = findViewById(R.id.txtRuc);
        txtOrden   = findViewById(R.id.txtOrden);
        txtFormulario = findViewById(R.id.txtFormulario);
        txtFecha = findViewById(R.id.txtFecha);
        txtBase = findViewById(R.id.txtBase);
        txtAportado = findViewById(R.id.txtAportado);
        txtCodigo = findViewById(R.id.txtCodigo);
        txtTotal = findViewById(R.id.txtTotal);
        ImageButton btnRegresar = findViewById(R.id.btnRegresardecontri);

        // 2. Obtener datos enviados en el Intent
        ContribucionRetencion contribucion =
                (ContribucionRetencion) getIntent().getSerializableExtra("ITEM");

        // This return also skips the insets, the back button listener and the assistant below, so
        // with no item the screen has no working back button of its own.
        if (contribucion == null) {
            return;
        }

        // 3. Llenar datos en el layout
        txtTributo.setText(contribucion.getTributo());

        // A null period shows as empty. A six-character period gets a slash after its fourth
        // character, so "123456" becomes "1234/56". Any other length is shown as is.
        String periodo = contribucion.getPeriodo();
        if (periodo == null) {
            periodo = "";
        } else if (periodo.length() == 6) {
            // Formato YYYYMM -> YYYY/MM
            periodo = periodo.substring(0, 4) + "/" + periodo.substring(4);
        }
        txtPeriodo.setText(periodo);

        txtEmpresa.setText(contribucion.getEmpleador());
        txtRuc.setText(contribucion.getRuc());
        txtOrden.setText(String.valueOf(contribucion.getNumeroOrden()));
        txtFormulario.setText(contribucion.getFormulario());
        txtFecha.setText(contribucion.getFechaPresentacion());
        // Every amount gets the "S/ " prefix before the formatted number.
        txtBase.setText("S/ " + amountFormat.format(contribucion.getBaseImponible()));
        txtAportado.setText("S/ " + amountFormat.format(contribucion.getMontoAporta()));
        txtCodigo.setText(contribucion.getCodigoTributo());
        txtTotal.setText("S/ " + amountFormat.format(contribucion.getMontoAporta()));

        applyInsets(txtTributo);

        // 4. Listener de click en el botón "Regresar"
        btnRegresar.setOnClickListener(new ActionHandler(8, this));

        // The assistant is created and loaded only after all fields are filled, and the current
        // screen is recorded after that.
        asistente = new Assistant(this);
        asistente.load();
        UserContext.currentScreen = 10;
    }
}
