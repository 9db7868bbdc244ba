/*
 * Shows a preview of a fee receipt passed as the serializable extra "RECIBO" before it is issued.
 * onCreate binds the views, sets up insets, turns the receipt's document type and payment method
 * codes into readable labels and formats the amounts. The toolbar arrow and the back and issue
 * buttons share PreviewClickListener with codes 2, 0 and 1, and a PreviewHandler both receives the
 * result of pdfViewerLauncher and handles the toolbar's insets. A ChatAction is created with this
 * activity as its presenter.
 */
package com.elvador.miconta;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.EdgeToEdge;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.elvador.models.ReciboHonorarios;

import java.text.DecimalFormat;

import unnamed.AppBaseActivity;
import unnamed.ChatAction;
import unnamed.InsetsListener;
import unnamed.PreviewClickListener;
import unnamed.PreviewHandler;

public class activity_preview_rh extends AppBaseActivity {

    public TextView tipoDocumentoText;
    public TextView numeroDocumentoText;
    public TextView clienteText;
    public TextView fechaText;
    public TextView monedaText;
    public TextView formaPagoText;
    public TextView medioPagoText;
    public TextView descripcionText;
    public TextView honorariosText;
    public TextView retencionText;
    public TextView afpText;
    public TextView totalText;

    public ConstraintLayout rootLayout;
    public MaterialToolbar toolbar;
    public MaterialButton volverButton;
    public MaterialButton emitirButton;

    public ReciboHonorarios recibo;
    public ChatAction presenter;
    /**
     * Starts at -1; not assigned in this class.
     */
    public int selectedIndex = -1;
    /**
     * Groups thousands and always keeps two decimals, using the device locale's symbols; under an
     * English locale 1234.5 becomes "1,234.50".
     */
    public final DecimalFormat amountFormat = new DecimalFormat("#,##0.00");

    /**
     * Registered in a field initializer, so it exists before the activity starts, which
     * registerForActivityResult requires.
     */
    public final ActivityResultLauncher<Intent> pdfViewerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new PreviewHandler(this)
            );

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_preview_rh);

        // The presenter is created before the click listeners are wired further down.
        presenter = new ChatAction(this);

        tipoDocumentoText = findViewById(R.id.txtTipoDocumento);
        numeroDocumentoText = findViewById(R.id.txtNumeroDocumento);
        clienteText = findViewById(R.id.txtCliente);
        fechaText = findViewById(R.id.txtFecha);
        monedaText = findViewById(R.id.txtMoneda);
        formaPagoText = findViewById(R.id.txtFormaPago);
        medioPagoText = findViewById(R.id.txtMedioPago);
        descripcionText = findViewById(R.id.txtDescripcion);
        honorariosText = findViewById(R.id.txtHonorarios);
        retencionText = findViewById(R.id.txtRetencion);
        afpText = findViewById(R.id.txtAFP);
        totalText = findViewById(R.id.txtTotal);
        rootLayout = findViewById(R.id.idpreviewrh);
        toolbar = findViewById(R.id.appBar);
        volverButton = findViewById(R.id.btnVolver);
        emitirButton = findViewById(R.id.btnEmitir);

        // Padding for the system bars comes from the shared base activity.
        applyWindowPadding(rootLayout);

        toolbar.setNavigationOnClickListener(new PreviewClickListener(this, 2));
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new PreviewHandler(this));
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new InsetsListener(29));

        // Requested right after setting the listeners so both apply on the first layout.
        ViewCompat.requestApplyInsets(toolbar);
        ViewCompat.requestApplyInsets(rootLayout);

        // When the extra is missing, recibo stays null, the fields keep their layout defaults and
        // the buttons below are still wired.
        recibo = (ReciboHonorarios) getIntent().getSerializableExtra("RECIBO");

        if (recibo != null) {
            // Switching on a String needs a non-null document type. Codes map to labels, and any
            // other value is shown as is: "6" shows "RUC", while "0" shows "0".
            switch (recibo.getTipoDocumento()) {
                case "1":
                    tipoDocumentoText.setText("DNI");
                    break;
                case "4":
                    tipoDocumentoText.setText("Carné de Extranjería");
                    break;
                case "6":
                    tipoDocumentoText.setText("RUC");
                    break;
                case "7":
                    tipoDocumentoText.setText("Pasaporte");
                    break;
                default:
                    tipoDocumentoText.setText(recibo.getTipoDocumento());
                    break;
            }

            numeroDocumentoText.setText(recibo.getNumeroDocumento());
            clienteText.setText(recibo.getRazonSocial());
            fechaText.setText(recibo.getFechaEmision());
            monedaText.setText(recibo.getMoneda());
            formaPagoText.setText(recibo.getFormaPago());

            // Same pattern for the payment method: three-digit codes become labels, and an
            // unlisted value such as "999" is shown as the raw code. getMedioPago must not be
            // null.
            switch (recibo.getMedioPago()) {
                case "001":
                    medioPagoText.setText("Depósito en Cuenta");
                    break;
                case "002":
                    medioPagoText.setText("Giro");
                    break;
                case "003":
                    medioPagoText.setText("Transferencia de Fondos");
                    break;
                case "004":
                    medioPagoText.setText("Orden de Pago");
                    break;
                case "005":
                    medioPagoText.setText("Tarjeta de Débito");
                    break;
                case "006":
                    medioPagoText.setText("Tarjeta de Crédito");
                    break;
                case "007":
                    medioPagoText.setText("Cheque No Negociable");
                    break;
                case "008":
                    medioPagoText.setText("Efectivo");
                    break;
                case "009":
                    medioPagoText.setText("Efectivo");
                    break;
                case "010":
                    medioPagoText.setText("Medios de Pago Comercio Exterior");
                    break;
                case "011":
                    medioPagoText.setText("Documentos EDPYMES / Cooperativas");
                    break;
                case "012":
                    medioPagoText.setText("Tarjeta de Crédito (Entidad no Financiera)");
                    break;
                case "013":
                    medioPagoText.setText("Tarjeta de Crédito Emitida en el Exterior");
                    break;
                default:
                    medioPagoText.setText(recibo.getMedioPago());
                    break;
            }

            descripcionText.setText(recibo.getDescripcion());
            // Amounts are prefixed "S/ " and formatted with amountFormat.
            honorariosText.setText("S/ " + amountFormat.format(recibo.getImporte()));
            retencionText.setText("S/ " + amountFormat.format(recibo.getImpuestoRenta()));

            // The AFP line adds contribution, commission and insurance; for example 50.00 + 8.50 +
            // 6.20 shows "S/ 64.70".
            double afpTotal =
                    recibo.getAporteAFP()
                            + recibo.getComisionAFP()
                            + recibo.getSeguroAFP();

            afpText.setText("S/ " + amountFormat.format(afpTotal));
            // The total is the receipt's own net amount, not a value computed here from the lines
            // above.
            totalText.setText("S/ " + amountFormat.format(recibo.getRentaNeta()));
        }

        // Wired outside the null check, so both buttons respond even when no receipt was passed.
        volverButton.setOnClickListener(new PreviewClickListener(this, 0));
        emitirButton.setOnClickListener(new PreviewClickListener(this, 1));

    }
}
