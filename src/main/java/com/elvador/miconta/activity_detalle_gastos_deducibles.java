/*
 * Shows the detail screen for one category of deductible expenses. It reads a category title, a
 * year and two serialized receipt lists (valid and observed) from the launching Intent, fills the
 * summary text views, and then builds one card per receipt in code inside comprobantesContainer.
 * Only the valid receipts feed the total amount and the total deduction; the observed ones are
 * listed and counted but never summed. All the work happens once in onCreate, which calls
 * createTextView, createHeaderView, buildAmountColumn, formatMonto and normalizeText for each
 * card.
 */
package com.elvador.miconta;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.elvador.network.GastoDeducible;
import com.elvador.network.GastoDeducibleObservado;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.NavigationClickListener;
import unnamed.InsetsListener;
import unnamed.SerializableExtraHelper;

/**
 * Holds no state beyond the views found in onCreate and the two receipt lists, and nothing here
 * rebuilds the cards after creation.
 */
public class activity_detalle_gastos_deducibles extends AppCompatActivity {

    public ConstraintLayout mainLayout;
    public MaterialToolbar toolbar;
    public LinearLayout comprobantesContainer;

    public TextView categoryTitle;
    public TextView yearLabel;
    public TextView totalAmountView;
    public TextView deductionTotalView;
    public TextView comprobantesTotalView;
    public TextView listingCountView;
    /**
     * Raw list of valid receipts taken from the Intent; onCreate casts every non-null element to
     * GastoDeducible, so the list must hold only that type.
     */
    public ArrayList gastosDeducibles;
    /**
     * Raw list of observed receipts taken from the Intent; every non-null element is cast to
     * GastoDeducibleObservado when its card is built.
     */
    public ArrayList observedGastos;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_gastos_deducibles);

        mainLayout = findViewById(R.id.mainLayoutDetalleGastos);
        toolbar = findViewById(R.id.toolbarDetalleGastos);
        comprobantesContainer = findViewById(R.id.contenedorComprobantes);

        categoryTitle = findViewById(R.id.txtTituloCategoria);
        yearLabel = findViewById(R.id.txtAnioDetalle);
        totalAmountView = findViewById(R.id.txtMontoTotal);
        deductionTotalView = findViewById(R.id.txtDeduccionTotal);
        comprobantesTotalView = findViewById(R.id.txtTotalComprobantes);
        listingCountView = findViewById(R.id.txtCantidadListado);

        String categoria = getIntent().getStringExtra("categoria");

        // A missing extra or one made only of whitespace falls back to the generic title, so the
        // header is never blank.
        if (categoria == null || categoria.trim().isEmpty()) {
            categoria = "Gastos Deducibles";
        }

        categoryTitle.setText(categoria);

        ViewCompat.setOnApplyWindowInsetsListener(
                mainLayout,
                new InsetsListener(26)
        );

        // findViewById returns null when the id is absent from the inflated layout, so the
        // navigation listener is attached only when the toolbar was found.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(
                    new NavigationClickListener(9, this)
            );
        }

        // Both lists start empty so that a missing extra leaves counts of zero and leads to the
        // empty-state message, not a null list.
        gastosDeducibles = new ArrayList();
        observedGastos = new ArrayList();

        Intent intent = getIntent();

        // From Android 13 the untyped getSerializableExtra(String) is deprecated, so the list is
        // read through the helper there and through the old call below on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArrayList extra =
                    SerializableExtraHelper.getGastosList(intent);

            // A null from the helper keeps the empty list set above.
            if (extra != null) {
                gastosDeducibles = extra;
            }
        } else {
            Object extra = intent.getSerializableExtra("lista_gastos");

            // The instanceof check means a missing extra, or one of another type, keeps the empty
            // list.
            if (extra instanceof ArrayList) {
                try {
                    gastosDeducibles =
                            (ArrayList) extra;
                } catch (Exception e) {
                    gastosDeducibles =
                            new ArrayList();
                }
            }
        }

        // Same version split as for the valid list, applied to the observed receipts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArrayList extra =
                    SerializableExtraHelper.getObservadosList(intent);

            if (extra != null) {
                observedGastos = extra;
            }
        } else {
            Object extra =
                    intent.getSerializableExtra("lista_observados");

            if (extra instanceof ArrayList) {
                try {
                    observedGastos =
                            (ArrayList) extra;
                } catch (Exception e) {
                    observedGastos =
                            new ArrayList();
                }
            }
        }

        String anio = getIntent().getStringExtra("anio");
        // A missing or blank year falls back to a fixed year, so the label always shows a value.
        if (anio == null || anio.trim().isEmpty()) {
            anio = String.valueOf(2026);
        }

        yearLabel.setText(anio);

        // Counts come from the list sizes and so include any null elements, which the card loops
        // below skip.
        int totalComprobantes =
                gastosDeducibles != null
                        ? gastosDeducibles.size()
                        : 0;

        int totalObservados =
                observedGastos != null
                        ? observedGastos.size()
                        : 0;

        // Both totals are accumulated only from the valid list; observed receipts never add to
        // them.
        double montoTotal = 0;
        double deduccionTotal = 0;

        comprobantesTotalView.setText(
                String.valueOf(totalComprobantes)
        );

        // With observed receipts both counts are shown, e.g. 3 valid and 2 observed gives "3
        // válidos · 2 observados"; without them the text is singular only for exactly one, e.g. 1
        // gives "1 comprobante válido" and 0 gives "0 comprobantes válidos".
        if (totalObservados > 0) {
            listingCountView.setText(
                    totalComprobantes + " válidos · " + totalObservados + " observados"
            );
        } else {
            listingCountView.setText(
                    totalComprobantes == 1
                            ? "1 comprobante válido"
                            : totalComprobantes + " comprobantes válidos"
            );
        }

        if (gastosDeducibles != null) {
            for (Object o : gastosDeducibles) {
                GastoDeducible gasto =
                        (GastoDeducible) o;

                if (gasto == null) {
                    continue;
                }

                // The amount in soles, so a receipt in USD adds its value in soles.
                montoTotal +=
                        gasto.getMontoOrigenFinSoles();

                // The deduction is added as each receipt returns it, with no currency conversion
                // in this code.
                deduccionTotal +=
                        gasto.getMontoDeduccion();
            }
        }

        // Locale.US forces a decimal point and the format adds no grouping, e.g. 1234.5 becomes
        // "S/ 1234.50"; the S/ prefix is fixed for both totals.
        totalAmountView.setText(
                String.format(
                        Locale.US,
                        "S/ %.2f",
                        montoTotal
                )
        );

        deductionTotalView.setText(
                String.format(
                        Locale.US,
                        "S/ %.2f",
                        deduccionTotal
                )
        );

        // Clears anything the container holds before the cards are added, so only the cards built
        // here appear.
        comprobantesContainer.removeAllViews();

        boolean hayValidos =
                gastosDeducibles != null
                        && !gastosDeducibles.isEmpty();

        boolean hayObservados =
                observedGastos != null
                        && !observedGastos.isEmpty();

        // With both lists empty a single centered message is shown and onCreate returns, so
        // neither section header is added.
        if (!hayValidos && !hayObservados) {
            TextView emptyView = createTextView("SUNAT no encontró comprobantes para este período.", 14, false, 0xFF667085);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setPadding(20, 30, 20, 30);
            comprobantesContainer.addView(emptyView);
            return;
        }

        // Sección 1: comprobantes válidos
        if (hayValidos) {
            // Each section opens with a header whose count is the list size, e.g. "Comprobantes
            // válidos  (4)".
            comprobantesContainer.addView(
                    createHeaderView(
                            "Comprobantes válidos",
                            gastosDeducibles.size(),
                            0xFF1976D2
                    )
            );

            // Each valid receipt becomes a card holding a vertical column: a name row with a check
            // badge, the document line, the date, a divider and a row of amount columns.
            for (Object value : gastosDeducibles) {
                GastoDeducible gasto =
                        (GastoDeducible) value;

                if (gasto == null) {
                    continue;
                }

                MaterialCardView item =
                        new MaterialCardView(this);

                // LayoutParams margins are raw pixels; the 8 at the bottom spaces consecutive
                // cards.
                LinearLayout.LayoutParams cardParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );

                cardParams.setMargins(
                        0,
                        0,
                        0,
                        8
                );

                item.setLayoutParams(cardParams);
                item.setRadius(12);
                item.setCardElevation(0);
                item.setCardBackgroundColor(0xFFFFFFFF);
                item.setStrokeColor(0xFFE1E7EF);
                item.setStrokeWidth(1);

                LinearLayout content =
                        new LinearLayout(this);

                content.setOrientation(
                        LinearLayout.VERTICAL
                );

                content.setPadding(
                        12,
                        11,
                        12,
                        11
                );

                LinearLayout header =
                        new LinearLayout(this);

                header.setOrientation(
                        LinearLayout.HORIZONTAL
                );

                header.setGravity(
                        Gravity.CENTER_VERTICAL
                );

                TextView razonSocial =
                        createTextView(
                                normalizeText(
                                        gasto.getRazonSocial()
                                ),
                                15,
                                true,
                                0xFF1976D2
                        );

                razonSocial.setMaxLines(2);

                // Zero width with weight 1 lets the name take all width left over after the badge,
                // so the badge stays at the right edge and long names wrap to at most two lines.
                razonSocial.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                1f
                        )
                );

                TextView validBadge =
                        createTextView(
                                "✓",
                                18,
                                true,
                                0xFF2E7D32
                        );

                validBadge.setGravity(
                        Gravity.CENTER
                );

                header.addView(razonSocial);
                header.addView(validBadge);

                content.addView(header);

                String documento =
                        normalizeText(
                                gasto.getTipoDocumento()
                        );

                // When the document type description is empty, the type code is shown instead.
                if (documento.isEmpty()) {
                    documento =
                            normalizeText(
                                    gasto.getCodigoTipoDocumento()
                            );
                }

                String numero =
                        normalizeText(
                                gasto.getNumeroCompleto()
                        );

                // Joins type and number with " · "; if both are empty the line still shows the
                // separator alone.
                TextView documentoView =
                        createTextView(
                                documento + " · " + numero,
                                13,
                                true,
                                0xFF344054
                        );

                LinearLayout.LayoutParams docParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );

                docParams.topMargin = 5;

                documentoView.setLayoutParams(
                        docParams
                );

                content.addView(documentoView);

                TextView fechaView =
                        createTextView(
                                normalizeText(
                                        gasto.getFechaDocumento()
                                ),
                                12,
                                false,
                                0xFF667085
                        );

                LinearLayout.LayoutParams fechaParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );

                fechaParams.topMargin = 2;

                fechaView.setLayoutParams(
                        fechaParams
                );

                content.addView(fechaView);

                View divider =
                        new View(this);

                divider.setBackgroundColor(
                        0xFFE5EAF1
                );

                // A 1-pixel-high full-width view acts as the divider line between the text block
                // and the amounts.
                LinearLayout.LayoutParams dividerParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                1
                        );

                dividerParams.topMargin = 10;
                dividerParams.bottomMargin = 8;

                divider.setLayoutParams(
                        dividerParams
                );

                content.addView(divider);

                LinearLayout amounts =
                        new LinearLayout(this);

                amounts.setOrientation(
                        LinearLayout.HORIZONTAL
                );

                // formatMonto prefixes each amount with the receipt's own currency symbol, so USD
                // receipts show "$" here even though the totals above use S/.
                amounts.addView(
                        buildAmountColumn(
                                0xFF172033,
                                "Monto",
                                formatMonto(
                                        gasto,
                                        gasto.getMontoOrigen()
                                )
                        )
                );

                // Differences of less than about a cent count as equal, so the Base column appears
                // only when it really differs, e.g. base 118.00 against amount 100.00 gives 18.00
                // > 0.009 and adds the column, while 100.004 against 100.00 does not.
                boolean baseDifferent =
                        Math.abs(
                                gasto.getMontoBaseDeduccion()
                                        - gasto.getMontoOrigen()
                        ) > 0.009;

                if (baseDifferent) {
                    amounts.addView(
                            buildAmountColumn(
                                    0xFF172033,
                                    "Base",
                                    formatMonto(
                                            gasto,
                                            gasto.getMontoBaseDeduccion()
                                    )
                            )
                    );
                }

                // The deduction column is always added, so a valid card shows two or three
                // columns.
                amounts.addView(
                        buildAmountColumn(
                                0xFF1976D2,
                                "Deducción",
                                formatMonto(
                                        gasto,
                                        gasto.getMontoDeduccion()
                                )
                        )
                );

                content.addView(amounts);

                item.addView(content);

                comprobantesContainer.addView(item);
            }
        }

        // Sección 2: comprobantes observados
        if (hayObservados) {
            // The observed header gets its own top margin of 20 pixels to set it apart from the
            // valid section above it.
            TextView observedHeader =
                    createHeaderView(
                            "Comprobantes observados",
                            observedGastos.size(),
                            0xFFE65100
                    );

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

            params.topMargin = 20;
            params.bottomMargin = 8;

            observedHeader.setLayoutParams(
                    params
            );

            comprobantesContainer.addView(
                    observedHeader
            );

            // Observed cards use their own background and stroke colors and an "OBSERVADO" badge
            // in place of the check mark.
            for (Object value : observedGastos) {
                GastoDeducibleObservado gasto =
                        (GastoDeducibleObservado) value;

                if (gasto == null) {
                    continue;
                }

                MaterialCardView item =
                        new MaterialCardView(this);

                LinearLayout.LayoutParams itemParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );

                itemParams.setMargins(
                        0,
                        0,
                        0,
                        8
                );

                item.setLayoutParams(
                        itemParams
                );

                item.setRadius(12);
                item.setCardElevation(0);
                item.setCardBackgroundColor(
                        0xFFFFFBF5
                );
                item.setStrokeColor(
                        0xFFFFCC80
                );
                item.setStrokeWidth(1);

                LinearLayout content =
                        new LinearLayout(this);

                content.setOrientation(
                        LinearLayout.VERTICAL
                );

                content.setPadding(
                        12,
                        11,
                        12,
                        11
                );

                LinearLayout header =
                        new LinearLayout(this);

                header.setOrientation(
                        LinearLayout.HORIZONTAL
                );
                header.setGravity(
                        Gravity.CENTER_VERTICAL
                );

                TextView razonSocial =
                        createTextView(
                                normalizeText(
                                        gasto.getRazonSocial()
                                ),
                                15,
                                true,
                                0xFF172033
                        );

                razonSocial.setMaxLines(2);

                razonSocial.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                1f
                        )
                );

                TextView badge =
                        createTextView(
                                "OBSERVADO",
                                10,
                                true,
                                0xFFE65100
                        );

                header.addView(
                        razonSocial
                );

                header.addView(
                        badge
                );

                content.addView(
                        header
                );

                String ruc =
                        normalizeText(
                                gasto.getRucEmisor()
                        );

                // The RUC line is added only when the normalized RUC is not empty, so cards
                // without one have no blank row.
                if (!ruc.isEmpty()) {
                    TextView rucView =
                            createTextView(
                                    "RUC " + ruc,
                                    11,
                                    false,
                                    0xFF667085
                            );

                    LinearLayout.LayoutParams rucParams =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );

                    rucParams.topMargin =
                            3;

                    rucView.setLayoutParams(
                            rucParams
                    );

                    content.addView(
                            rucView
                    );
                }

                String tipo =
                        normalizeText(
                                gasto.getTipoDocumento()
                        );

                if (tipo.isEmpty()) {
                    tipo =
                            normalizeText(
                                    gasto.getCodigoTipoDocumento()
                            );
                }

                // Observed receipts take their number from getNumeroDocumento, not
                // getNumeroCompleto as the valid cards do.
                String numero =
                        normalizeText(
                                gasto.getNumeroDocumento()
                        );

                // Puts the document text and the date on one row: the document takes the weighted
                // remaining width and the date sits after it at the right.
                LinearLayout info =
                        new LinearLayout(this);

                info.setOrientation(
                        LinearLayout.HORIZONTAL
                );
                info.setGravity(
                        Gravity.CENTER_VERTICAL
                );

                LinearLayout.LayoutParams infoParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );

                infoParams.topMargin = 8;

                info.setLayoutParams(
                        infoParams
                );

                TextView documentoView =
                        createTextView(
                                tipo + " · " + numero,
                                13,
                                true,
                                0xFF344054
                        );

                documentoView.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                1f
                        )
                );

                TextView fechaView =
                        createTextView(
                                normalizeText(
                                        gasto.getFechaDocumento()
                                ),
                                12,
                                false,
                                0xFF667085
                        );

                info.addView(
                        documentoView
                );

                info.addView(
                        fechaView
                );

                content.addView(
                        info
                );

                View divider =
                        new View(this);

                divider.setBackgroundColor(
                        0xFFE5EAF1
                );

                LinearLayout.LayoutParams dividerParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                1
                        );

                dividerParams.topMargin =
                        9;
                dividerParams.bottomMargin =
                        8;

                divider.setLayoutParams(
                        dividerParams
                );

                content.addView(
                        divider
                );

                LinearLayout amounts =
                        new LinearLayout(this);

                amounts.setOrientation(
                        LinearLayout.HORIZONTAL
                );

                // Same currency rule as formatMonto: a trimmed, upper-cased "USD" gives "$", and
                // anything else, including null or empty, gives "S/".
                String moneda =
                        gasto.getMoneda();

                if (moneda == null) {
                    moneda = "";
                }

                moneda = moneda.trim().toUpperCase();

                String symbol =
                        "USD".equals(moneda)
                                ? "$"
                                : "S/";

                // Observed cards show the amount and, when it differs, the base, but never a
                // deduction column.
                amounts.addView(
                        buildAmountColumn(
                                0xFF172033,
                                "Monto observado",
                                String.format(
                                        Locale.US,
                                        "%s %.2f",
                                        symbol,
                                        gasto.getMontoOrigen()
                                )
                        )
                );

                // Same sub-cent threshold as the valid cards decides whether the Base column is
                // added.
                boolean baseDifferent =
                        Math.abs(
                                gasto.getMontoBaseDeduccion()
                                        - gasto.getMontoOrigen()
                        ) > 0.009;

                if (baseDifferent) {
                    amounts.addView(
                            buildAmountColumn(
                                    0xFF172033,
                                    "Base",
                                    String.format(
                                            Locale.US,
                                            "%s %.2f",
                                            symbol,
                                            gasto.getMontoBaseDeduccion()
                                    )
                            )
                    );
                }

                content.addView(
                        amounts
                );

                String motivo =
                        normalizeText(
                                gasto.getDescripcionInconsistencia()
                        );

                // When the description of the inconsistency is empty its code is used; if both are
                // empty no warning line is added.
                if (motivo.isEmpty()) {
                    motivo =
                            normalizeText(
                                    gasto.getCodigoInconsistencia()
                            );
                }

                if (!motivo.isEmpty()) {
                    TextView warning =
                            createTextView(
                                    "⚠ " + motivo,
                                    12,
                                    true,
                                    0xFFE65100
                            );

                    LinearLayout.LayoutParams warningParams =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );

                    warningParams.topMargin =
                            9;

                    warning.setLayoutParams(
                            warningParams
                    );

                    content.addView(
                            warning
                    );
                }

                item.addView(
                        content
                );

                comprobantesContainer.addView(
                        item
                );
            }
        }
    }

    /**
     * Builds one labeled amount column; zero width with weight 1 makes the columns in a row share
     * it equally, e.g. two columns take half each and three take a third each.
     */
    public final LinearLayout buildAmountColumn(
            int color,
            String label,
            String value
    ) {
        LinearLayout column =
                new LinearLayout(this);

        column.setOrientation(
                LinearLayout.VERTICAL
        );
        column.setLayoutParams(
                new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        )
        );

        TextView labelView =
                createTextView(
                        label,
                        10,
                        false,
                        0xFF667085
                );

        TextView valueView =
                createTextView(
                        value,
                        14,
                        true,
                        color
                );

        LinearLayout.LayoutParams valueParams =
                new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Two pixels of space separate the value from its label above it.
        valueParams.topMargin =
                2;

        valueView.setLayoutParams(
                valueParams
        );

        column.addView(
                labelView
        );

        column.addView(
                valueView
        );

        return column;
    }

    /**
     * Builds a plain TextView; setTextSize(float) takes scaled pixels, a null text becomes an
     * empty string, and bold only sets the bold typeface while false leaves the default one.
     */
    public final TextView createTextView(
            String text,
            float textSize,
            boolean bold,
            int color
    ) {
        TextView textView =
                new TextView(this);

        textView.setText(
                text != null
                        ? text
                        : ""
        );

        textView.setTextSize(
                textSize
        );

        textView.setTextColor(
                color
        );

        if (bold) {
            textView.setTypeface(
                    Typeface.DEFAULT,
                    Typeface.BOLD
            );
        }

        return textView;
    }

    /**
     * Builds a section header, e.g. title "Comprobantes observados" with count 2 gives
     * "Comprobantes observados  (2)", with two spaces before the parenthesis.
     */
    public final TextView createHeaderView(
            String title,
            int count,
            int color
    ) {
        TextView header =
                createTextView(
                        title + "  (" + count + ")",
                        16,
                        true,
                        color
                );

        header.setPadding(
                2,
                8,
                2,
                8
        );

        return header;
    }

    /**
     * Formats an amount with the receipt's currency symbol and two decimals under Locale.US, e.g.
     * moneda " usd " with 12.5 gives "$ 12.50", while "PEN", null or empty with 12.5 gives "S/
     * 12.50".
     */
    public static String formatMonto(
            GastoDeducible gasto,
            double amount
    ) {
        String moneda =
                gasto.getMoneda();

        if (moneda == null) {
            moneda =
                    "";
        }

        moneda =
                moneda.trim().toUpperCase();

        String symbol =
                "USD".equals(moneda)
                        ? "$"
                        : "S/";

        return String.format(
                Locale.US,
                "%s %.2f",
                symbol,
                amount
        );
    }

    public static String normalizeText(
            String value
    ) {
        if (value == null) {
            return "";
        }

        return value
                .replace("\u00A0", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }
}
