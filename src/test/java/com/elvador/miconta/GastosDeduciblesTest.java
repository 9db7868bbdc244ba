/*
 * Checks the deductible-expenses screens and the work-income determination after SignedIn's login.
 * The summary total, the detail list, the PDF and the Excel share come from one screen, and each
 * action is followed by polling for the intent it starts. Two tests skip the network: one gives
 * the detail screen two hand-built expenses in different currencies, and one gives the hotels
 * parser a page fragment. assertPdf is shared by the tests that check that a generated file begins
 * like a PDF.
 */
package com.elvador.miconta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elvador.network.GastoDeducible;
import com.elvador.network.SunatGastosDeduciblesParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Data;

/** Deductible expenses (summary, detail, PDF, Excel) and the work-income determination against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GastosDeduciblesTest extends SignedIn {

    @Test
    public void summaryDetailPdfAndExcelOfTheYear() throws Exception {
        // Expected hotels total: this RUC's items of rubro HR dated in the current year that carry
        // no inconsistency; an item with an inconsistency is left out of the sum.
        double hoteles = 0;
        for (Data.Gasto g : Data.GASTOS) {
            if (g.ruc.equals(RUC) && g.rubro.equals("HR") && g.inconsistencia == null && g.fecha.getYear() == LocalDate.now().getYear()) hoteles += g.monto;
        }
        activity_gastos_deducibles screen = Robolectric.buildActivity(activity_gastos_deducibles.class).setup().get();
        // The scroll view becomes visible only after loading ends, which is when the totals and
        // the enabled state of the cards are set.
        await(() -> screen.scrollView.getVisibility() == View.VISIBLE);
        // Locale.US forces a dot as the decimal mark, so 105.5 is expected as S/ 105.50.
        assertEquals(String.format(Locale.US, "S/ %.2f", hoteles), screen.totalHoteles.getText().toString());
        assertTrue(screen.cardHoteles.isEnabled() && screen.btnPdf.isEnabled());

        screen.cardHoteles.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detalle = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity_detalle_gastos_deducibles.class.getName(), detalle.getComponent().getClassName());
        // The detail screen receives the expenses as a serializable ArrayList in the lista_gastos
        // extra, and it must not be empty.
        assertFalse(((ArrayList<?>) detalle.getSerializableExtra("lista_gastos")).isEmpty());
        // Building the detail activity from that intent only checks that it starts with the extra.
        Robolectric.buildActivity(activity_detalle_gastos_deducibles.class, detalle).setup();

        screen.btnPdf.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity_gastos_deducibles_pdf.class.getName(), pdf.getComponent().getClassName());
        assertPdf(pdf);

        screen.btnExcel.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        // The Excel file is handed to other apps through a chooser intent, not through a screen of
        // this app.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void aReceiptInDollarsAddsItsAmountInSolesToTheTotal() {
        ArrayList<GastoDeducible> gastos = new ArrayList<>();
        // Builds one PEN receipt of 100 and one USD receipt of 50 whose value in soles is 186.5.
        for (String moneda : new String[] {"PEN", "USD"}) {
            GastoDeducible g = new GastoDeducible();
            g.setMoneda(moneda);
            g.setMontoOrigen(moneda.equals("PEN") ? 100.0 : 50.0);
            g.setMontoOrigenFinSoles(moneda.equals("PEN") ? 100.0 : 186.5);
            gastos.add(g);
        }
        Intent intent = new Intent(app, activity_detalle_gastos_deducibles.class).putExtra("lista_gastos", gastos);
        activity_detalle_gastos_deducibles detalle = Robolectric.buildActivity(activity_detalle_gastos_deducibles.class, intent).setup().get();
        // The total adds the amounts in soles: 100 + 186.5 gives 286.50, not 100 + 50.
        assertEquals("S/ 286.50", detalle.totalAmountView.getText().toString());
        // The PDF builder's sum must agree with the screen's total, again 286.5.
        assertEquals(286.5, unnamed.ExpenseReportPdfBuilder.sumOriginal(gastos), 0.001); // the PDF's total
    }

    @Test
    public void hotelsListedAsAnEscapedDoubleQuotedStringKeepTheirFields() {
        // The page holds the list as a string literal passed to eval, so quotes inside it are
        // escaped with backslashes and the slashes of the date are written as backslash-slash.
        String html = "<script>var listaGastosDeduciblesHotelesRestaurantes = eval(\"[{\\\"ruc_emisor\\\":\\\"20602227775\\\","
                + "\\\"fecha_documento\\\":\\\"07\\/01\\/2026\\\",\\\"monto_origen\\\":\\\"105.50\\\"}]\");</script>";
        GastoDeducible g = SunatGastosDeduciblesParser.parsearHotelesRestaurantes(html).get(0);
        // The parser must undo both escapes, giving the issuer's RUC and a date with plain
        // slashes.
        assertEquals("20602227775 07/01/2026", g.getRucEmisor() + " " + g.getFechaDocumento());
        assertEquals(105.50, g.getMontoOrigen(), 0.001);
    }

    @Test
    public void determinationSyncsShowsComputedRowsAndItsPdf() throws Exception {
        activity_determinacion_renta_trabajo screen = Robolectric.buildActivity(activity_determinacion_renta_trabajo.class).setup().get();
        // Waits until gross income is positive and the progress bar is gone, so every computed row
        // has been written.
        await(() -> screen.rentaBruta4ta > 0 && screen.progressBar.getVisibility() == View.GONE);
        // The net income row must equal gross income minus deduccion20, formatted with the
        // screen's own formatoMoneda.
        assertEquals(screen.formatoMoneda.format(screen.rentaBruta4ta - screen.deduccion20), screen.rentaNeta4taText.getText().toString());
        assertEquals(screen.formatoMoneda.format(screen.impuestoAnual), screen.impuestoAnualText.getText().toString());
        assertTrue(screen.impuestoAnual > 0 && !screen.resultadoText.getText().toString().isEmpty());

        screen.pdfButton.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity_determinacion_renta_trabajo_pdf.class.getName(), pdf.getComponent().getClassName());
        assertPdf(pdf);
    }

    /**
     * Reads the whole file named in the archivo extra and compares its first five bytes with the
     * PDF signature. A missing file throws an IOException, and a file shorter than five bytes
     * throws an index exception.
     */
    static void assertPdf(Intent intent) throws Exception {
        byte[] head = java.nio.file.Files.readAllBytes(java.nio.file.Path.of(intent.getStringExtra("archivo")));
        assertEquals("%PDF-", new String(head, 0, 5, java.nio.charset.StandardCharsets.ISO_8859_1));
    }
}
