/*
 * Drives a receipt entry form: four dropdowns with fixed choices and defaults, customer and
 * description fields, an amount field, and retention and paid switches feed three summary labels.
 * updateTotals turns the amount text and the retention switch into amount, 8% retention and net
 * total, and updatePaymentMediumState lets the payment medium be chosen only while the paid switch
 * is on. A draft left in AppSession.pendingReceipt is copied into the form once and then cleared,
 * after which a delayed step runs 800 ms later. A new intent carrying "limpiarFormulario" resets
 * the form to the same state onCreate builds.
 */
package com.elvador.miconta;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elvador.security.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AppSession;
import unnamed.Assistant;
import unnamed.BackCallback;
import unnamed.CheckedChangeListener;
import unnamed.ClickListener;
import unnamed.DelayedRunnable;
import unnamed.DismissClickListener;
import unnamed.ExitConfirmListener;
import unnamed.FieldWatcher;
import unnamed.InputWatcher;
import unnamed.InsetsListener;
import unnamed.ResultCallback;
import unnamed.RhReceipt;
import unnamed.ThemedActivity;
import unnamed.UserContext;

public class activity_EmitirRH extends ThemedActivity {

    public AutoCompleteTextView cboFormaPago;
    public AutoCompleteTextView cboTipoDocumento;
    public AutoCompleteTextView cboMoneda;
    public AutoCompleteTextView cboMedioPago;

    public TextInputEditText txtNumeroDocumento;
    public TextInputEditText txtNombre;
    public TextInputEditText txtDireccion;
    public TextInputEditText txtCorreo;
    public TextInputEditText txtFecha;
    public TextInputEditText txtDescripcion;
    public TextInputEditText txtImporte;

    public ConstraintLayout idemirirrh;

    public TextInputLayout tilNumeroDocumento;
    public TextInputLayout layoutDireccion;
    public MaterialSwitch swRetencion;
    public MaterialSwitch swPagado;
    public TextView lblMonto;
    public TextView lblRetencion;
    public TextView lblTotal;
    public TextInputLayout tilNombre;

    /**
     * Both go back to false and empty when the form is cleared through onNewIntent.
     */
    public boolean hasChanges = false;
    public String copiedNumber = "";

    public TextInputLayout tilDescripcion;
    public TextInputLayout tilImporte;
    public TextInputLayout tilFormaPago;
    public TextInputLayout tilTipoDocu;
    public TextInputLayout tilMoneda;
    public TextInputLayout tilMedioPago;

    public MaterialButton btnContinuar;

    public SessionManager sessionManager;
    public Assistant aiCopilotManager;

    /**
     * True only when a pending draft was found in onCreate; it decides whether the delayed step is
     * posted.
     */
    public boolean openedFromAi = false;
    public int reciboIndex = -1;

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tied to this activity's lifecycle, so the callback only handles back presses while the
        // activity is at least started and is removed when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackCallback(this));

        // Called before setContentView so the content draws under the system bars, which is why
        // the toolbar and root layout get insets listeners further down.
        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_acitity_emitir_rh);

        sessionManager = new SessionManager(this);

        cboFormaPago = findViewById(R.id.cboFormaPago);
        cboTipoDocumento = findViewById(R.id.cboTipoDocumento);
        cboMoneda = findViewById(R.id.cboMoneda);
        cboMedioPago = findViewById(R.id.cboMedioPago);
        txtNumeroDocumento = findViewById(R.id.txtNumeroDocumento);
        txtNombre = findViewById(R.id.txtNombre);
        txtDireccion = findViewById(R.id.txtDireccion);
        txtCorreo = findViewById(R.id.txtCorreo);
        txtFecha = findViewById(R.id.txtFecha);
        txtDescripcion = findViewById(R.id.txtDescripcion);
        txtImporte = findViewById(R.id.txtImporte);
        idemirirrh = findViewById(R.id.idemirirrh);
        Toolbar toolbar = findViewById(R.id.toolbar);
        tilNumeroDocumento = findViewById(R.id.tilNumeroDocumento);
        layoutDireccion = findViewById(R.id.layoutDireccion);
        swRetencion = findViewById(R.id.swRetencion);
        swPagado = findViewById(R.id.swPagado);
        lblMonto = findViewById(R.id.lblMonto);
        lblRetencion = findViewById(R.id.lblRetencion);
        lblTotal = findViewById(R.id.lblTotal);
        tilNumeroDocumento = findViewById(R.id.tilNumeroDocumento);
        tilNombre = findViewById(R.id.layoutNombre);
        tilDescripcion = findViewById(R.id.layoutDescripcion);
        tilImporte = findViewById(R.id.layoutImporte);
        tilFormaPago = findViewById(R.id.layoutFormaPago);
        tilTipoDocu = findViewById(R.id.layoutTipoDocumento);
        tilMoneda = findViewById(R.id.layoutMoneda);
        tilMedioPago = findViewById(R.id.layoutMedioPago);

        aiCopilotManager = new Assistant(this);
        aiCopilotManager.load();

        // Static shared value, set to 3 every time this screen is created.
        UserContext.currentScreen = 3;

        toolbar.setNavigationOnClickListener(new ClickListener(this, 0));

        btnContinuar = findViewById(R.id.btnContinuar);

        applyInsets(idemirirrh);

        cboFormaPago.setAdapter(new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                new String[]{"Al Contado", "Al Crédito"}
        ));

        cboTipoDocumento.setAdapter(new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                new String[]{"RUC", "DNI", "CE", "Pasaporte"}
        ));

        cboMoneda.setAdapter(new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                new String[]{"PEN", "USD"}
        ));

        cboMedioPago.setAdapter(new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                new String[]{
                        "Depósito en Cuenta",
                        "Giro",
                        "Transferencia de Fondos",
                        "Orden de Pago",
                        "Tarjeta de Débito",
                        "Tarjeta de Crédito emitida en el país por una empresa del Sistema Financiero",
                        "Cheques con cláusula: no negociables - intransferibles - no a la orden o similar",
                        "Efectivo - por operaciones donde no existe obligación de utilizar Medios de Pago",
                        "Efectivo - en los demás casos",
                        "Medios de Pago Usados en Comercio Exterior",
                        "Documentos de EDPYMES y Cooperativas de Ahorro y Crédito",
                        "Tarjeta de crédito emitida o no en el país por entes ajenos al Sistema Financiero",
                        "Tarjetas de crédito emitidas en el exterior por bancos o F. no domiciliadas"
                }
        ));

        // Passing false sets the text without filtering, so the dropdown does not pop up while
        // defaults are applied.
        cboFormaPago.setText("Al Contado", false);
        cboTipoDocumento.setText("RUC", false);
        cboMoneda.setText("PEN", false);
        cboMedioPago.setText("Depósito en Cuenta", false);

        // Runs after the defaults: if the paid switch starts unchecked, the payment medium is
        // disabled and the "Depósito en Cuenta" default just set is emptied again.
        updatePaymentMediumState();

        swPagado.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));

        // Today's date as two-digit day, two-digit month and four-digit year, formatted with the
        // device locale.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        txtFecha.setText(currentDate);

        // With the amount still empty this shows S/ 0.00 in all three labels.
        updateTotals();

        toolbar.setNavigationOnClickListener(new ClickListener(this, 1));

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new ResultCallback(this));

        ViewCompat.setOnApplyWindowInsetsListener(idemirirrh, new InsetsListener(20));

        // Requests an insets pass now so both listeners run on the first layout.
        ViewCompat.requestApplyInsets(toolbar);
        ViewCompat.requestApplyInsets(idemirirrh);

        // Watchers are attached before the draft is applied, so the setText calls below fire them
        // just as typing would.
        InputWatcher amountWatcher = new InputWatcher(this, 0);

        txtImporte.addTextChangedListener(amountWatcher);

        FieldWatcher descripcionWatcher = new FieldWatcher(0);

        txtDescripcion.addTextChangedListener(descripcionWatcher);

        FieldWatcher nombreWatcher = new FieldWatcher(1);

        txtNombre.addTextChangedListener(nombreWatcher);

        swRetencion.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));

        InputWatcher numberWatcher = new InputWatcher(this, 1);

        txtNumeroDocumento.addTextChangedListener(numberWatcher);

        btnContinuar.setOnClickListener(new ClickListener(this, 2));

        AppSession appSession = AppSession.getInstance();

        // Read once here and cleared below, so a draft is applied to only one form instance.
        RhReceipt aiDraft = appSession.pendingReceipt;

        if (aiDraft != null) {

            openedFromAi = true;

            // Only non-blank values are copied, trimmed; a missing or blank ruc leaves the number
            // field untouched.
            String documentNumber = aiDraft.ruc;

            if (documentNumber != null
                    && !documentNumber.trim().isEmpty()) {

                txtNumeroDocumento.setText(aiDraft.ruc.trim());
            }

            String description = aiDraft.description;

            if (description != null
                    && !description.trim().isEmpty()) {

                txtDescripcion.setText(aiDraft.description.trim());
            }

            // Whole amounts drop the decimal part: 150.0 becomes "150" while 150.5 stays "150.5";
            // a null amount leaves the field empty.
            Double aiAmount = aiDraft.amount;

            if (aiAmount == null) {
                txtImporte.setText("");
            } else if (aiAmount == Math.floor(aiAmount)) {
                txtImporte.setText(String.valueOf(aiAmount.longValue()));
            } else {
                txtImporte.setText(String.valueOf(aiAmount));
            }

            // Clearing the draft keeps a later creation of this screen from prefilling the same
            // data again.
            appSession.pendingReceipt = null;

            Log.e("AI_RH", "Datos de IA consumidos correctamente");
        }

        if (openedFromAi) {

            // Runs on the main looper 800 ms after onCreate, only for forms prefilled from a
            // draft.
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedRunnable(26, this), 800);
        }
    }

    /**
     * setIntent makes getIntent return this intent; the form is reset only when
     * "limpiarFormulario" is true.
     */
    @Override
    public final void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        setIntent(intent);

        boolean limpiar =
                intent.getBooleanExtra("limpiarFormulario", false);

        if (limpiar) {

            hasChanges = false;
            copiedNumber = "";

            txtNumeroDocumento.setText("");
            txtNombre.setText("");
            txtDireccion.setText("");
            txtCorreo.setText("");
            txtDescripcion.setText("");
            txtImporte.setText("");

            String currentDate =
                    new SimpleDateFormat(
                            "dd/MM/yyyy",
                            Locale.getDefault()
                    ).format(new Date());

            txtFecha.setText(currentDate);

            // Restores the onCreate defaults except the payment medium, which
            // updatePaymentMediumState below empties because the paid switch is now off.
            cboFormaPago.setText("Al Contado", false);
            cboTipoDocumento.setText("RUC", false);
            cboMoneda.setText("PEN", false);

            // setChecked fires the switch listeners only when the state actually changes.
            swRetencion.setChecked(false);
            swPagado.setChecked(false);

            updatePaymentMediumState();

            layoutDireccion.setVisibility(View.GONE);

            // Error messages and the number field's helper text are cleared so the reset form
            // shows none.
            clearErrors();

            tilNumeroDocumento.setHelperText(null);

            updateTotals();

            txtNumeroDocumento.requestFocus();

            // Removing the flag and storing the intent again keeps a later read of getIntent from
            // seeing a reset request.
            intent.removeExtra("limpiarFormulario");

            setIntent(intent);
        }
    }

    /**
     * The medium is enabled only while the paid switch is on; turning it off also erases the
     * choice, so an unpaid receipt has an empty medium.
     */
    public final void updatePaymentMediumState() {

        boolean isPaid = swPagado.isChecked();

        cboMedioPago.setEnabled(isPaid);

        if (!isPaid) {
            cboMedioPago.setText("", false);
        }
    }

    /**
     * Parses the trimmed amount; empty text, or text Double.parseDouble rejects such as "12,5" or
     * "abc", counts as 0. Retention is 8% when the switch is on: "250" gives S/ 250.00, S/ 20.00
     * and S/ 230.00. Locale.US keeps a dot as the decimal separator whatever the device language.
     */
    public final void updateTotals() {

        double monto = 0.0;

        try {

            String importeTexto =
                    txtImporte.getText()
                            .toString()
                            .trim();

            if (!importeTexto.isEmpty()) {

                monto = Double.parseDouble(importeTexto);
            }

        } catch (Exception ignored) {
            monto = 0.0;
        }

        double retencion =
                swRetencion.isChecked()
                        ? monto * 0.08
                        : 0.0;

        double total =
                monto - retencion;

        lblMonto.setText(
                String.format(
                        Locale.US,
                        "S/ %.2f",
                        monto
                )
        );

        lblRetencion.setText(
                String.format(
                        Locale.US,
                        "S/ %.2f",
                        retencion
                )
        );

        lblTotal.setText(
                String.format(
                        Locale.US,
                        "S/ %.2f",
                        total
                )
        );
    }

    /**
     * Empties name and address and hides the address block; the document number and the other
     * fields are left alone.
     */
    public final void clearDetailFields() {
        txtNombre.setText("");
        txtDireccion.setText("");
        layoutDireccion.setVisibility(View.GONE);
    }

    /**
     * Clears errors on the eight layouts for payment form, document type and number, name,
     * description, currency, amount and medium; address, email and date are not touched.
     */
    public final void clearErrors() {
        tilFormaPago.setError(null);
        tilTipoDocu.setError(null);
        tilNumeroDocumento.setError(null);
        tilNombre.setError(null);
        tilDescripcion.setError(null);
        tilMoneda.setError(null);
        tilImporte.setError(null);
        tilMedioPago.setError(null);
    }

    /**
     * Asks before leaving; the dialog cannot be dismissed by back or by touches outside it, so
     * only Salir or Cancelar closes it.
     */
    public final void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Salir");
        builder.setMessage("¿Desea salir? Se perderán los datos ingresados.");

        builder.setPositiveButton(
                "Salir",
                new ExitConfirmListener(this, 0)
        );
        builder.setNegativeButton(
                "Cancelar",
                new DismissClickListener(0)
        );

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
