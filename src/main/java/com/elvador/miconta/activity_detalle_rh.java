/*
 * Shows one fee receipt passed in the Intent under "RECIBO": its number, client, identification,
 * date, currency, gross amount, tax, combined pension charges and net total, plus a status chip.
 * The status decides the chip colors and whether the revert button is visible. The PDF, revert and
 * back buttons each get a ButtonClickListener that differs only by its integer argument.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.elvador.models.ReciboHonorarios;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.ButtonClickListener;
import unnamed.EdgeToEdgeActivity;
import unnamed.InsetsListener;
import unnamed.FragmentHolder;

public class activity_detalle_rh extends EdgeToEdgeActivity {
    public TextView numeroText;
    public TextView clienteText;
    public TextView documentoText;
    public TextView fechaText;
    public TextView monedaText;

    public TextView rentaBrutaText;
    public TextView impuestoText;
    public TextView afpText;
    public TextView totalText;

    public ScrollView scrollView;

    public Chip estadoChip;

    public MaterialButton pdfButton;
    public MaterialButton revertButton;

    public ReciboHonorarios recibo;

    public androidx.constraintlayout.widget.ConstraintLayout mainLayout;
    public ImageButton backButton;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_rh);

        numeroText =
                findViewById(
                        R.id.txtNumero
                );

        clienteText =
                findViewById(
                        R.id.txtCliente
                );

        documentoText =
                findViewById(
                        R.id.txtDocumento
                );

        fechaText =
                findViewById(
                        R.id.txtFecha
                );

        monedaText =
                findViewById(
                        R.id.txtMoneda
                );

        rentaBrutaText =
                findViewById(
                        R.id.txtRentaBruta
                );

        impuestoText =
                findViewById(
                        R.id.txtImpuesto
                );

        afpText =
                findViewById(
                        R.id.txtAFP
                );

        totalText =
                findViewById(
                        R.id.txtTotal
                );

        scrollView = findViewById(R.id.txtscroll);

        estadoChip =
                findViewById(
                        R.id.chipEstado
                );

        pdfButton =
                findViewById(
                        R.id.btnPdf
                );

        revertButton =
                findViewById(
                        R.id.btnRevertir
                );

        mainLayout = findViewById(R.id.mainLayoutRHD);

        backButton = findViewById(R.id.btnRetroceder);
        backButton.setOnClickListener(new ButtonClickListener(this, 2));

        ViewCompat.setOnApplyWindowInsetsListener(backButton, new FragmentHolder(16, this));

        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, new InsetsListener(27));

        // Both insets requests make the listeners set just above run right away.
        ViewCompat.requestApplyInsets(backButton);
        ViewCompat.requestApplyInsets(mainLayout);

        // The extra is cast to ReciboHonorarios; when it is absent the cast yields null and every
        // detail view keeps the text from the layout.
        recibo =
                (ReciboHonorarios)
                        getIntent()
                                .getSerializableExtra(
                                        "RECIBO"
                                );

        if (recibo != null) {
            numeroText.setText(
                    recibo.getNumeroDocumento()
            );

            clienteText.setText(
                    recibo.getRazonSocial()
            );

            // Identification is the type and the number joined by one space.
            documentoText.setText(
                    recibo.getTipoIdentificacion()
                            + " "
                            + recibo.getNumeroIdentificacion()
            );

            fechaText.setText(
                    recibo.getFechaEmision()
            );

            monedaText.setText(
                    recibo.getMoneda()
            );

            // Amounts pass through moneyFormat, which always shows two decimals with grouping,
            // e.g. 1234.5 gives "1,234.50" under US symbols; the symbols follow the default
            // locale.
            rentaBrutaText.setText(
                    moneyFormat.format(
                            recibo.getImporte()
                    )
            );

            impuestoText.setText(
                    moneyFormat.format(
                            recibo.getImpuestoRenta()
                    )
            );

            // The pension line is the sum of the three charges, e.g. 10.00 + 1.50 + 1.20 shows
            // "12.70".
            double afp =
                    recibo.getAporteAFP()
                            + recibo.getComisionAFP()
                            + recibo.getSeguroAFP();

            afpText.setText(
                    moneyFormat.format(
                            afp
                    )
            );

            totalText.setText(
                    moneyFormat.format(
                            recibo.getRentaNeta()
                    )
            );

            estadoChip.setText(
                    recibo.getEstado()
            );

            // The match ignores case, so "No Anulado" also counts; any other status, including
            // null, takes the second branch and hides the revert button.
            if ("NO ANULADO".equalsIgnoreCase(recibo.getEstado())) {
                estadoChip.setChipBackgroundColorResource(
                        R.color.green_light
                );

                estadoChip.setTextColor(getColor(R.color.green_dark));

                revertButton.setVisibility(
                        View.VISIBLE
                );
            } else {
                estadoChip.setChipBackgroundColorResource(
                        R.color.red_light
                );

                estadoChip.setTextColor(getColor(R.color.red_dark));

                revertButton.setVisibility(
                        View.GONE
                );
            }
        }

        // Both buttons get their listeners even when no receipt was passed.
        pdfButton.setOnClickListener(
                new ButtonClickListener(this, 0)
        );

        revertButton.setOnClickListener(
                new ButtonClickListener(this, 1)
        );

        applyWindowPadding(scrollView);

    }

    public int lastPosition = -1;

    /**
     * Instance initializers run when the activity is constructed, so this formatter is ready
     * before onCreate uses it even though it is declared after it.
     */
    public final DecimalFormat moneyFormat =
            new DecimalFormat("#,##0.00");

    private final SimpleDateFormat dateFormat =
            new SimpleDateFormat(
                    "dd/MM/yyyy",
                    Locale.getDefault()
            );
}
