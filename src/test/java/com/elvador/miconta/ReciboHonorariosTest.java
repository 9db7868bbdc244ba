/*
 * Checks fee receipts (RH) after SignedIn's login: the emission form with its preview and PDF, the
 * issued and received queries, the detail screen with its PDF and revert, an expired SUNAT session
 * and closing the viewer. Expected counts and totals come from standin.Data, which also records
 * what each emission stores, so a test reads the newly issued receipt back from it. emitidos and
 * row are shared helpers: one waits until the first search of the issued query has finished, the
 * other finds a listed receipt by its number. Screens started by a click are built by hand from
 * the recorded intent.
 */
package com.elvador.miconta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elvador.models.ReciboHonorarios;
import com.elvador.network.SunatSession;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Data;
import standin.StandIns;

/** RH receipts: emission with preview and PDF, the issued and received queries, detail, PDF and revert. */
@RunWith(RobolectricTestRunner.class)
public class ReciboHonorariosTest extends SignedIn {
    /**
     * Reads the text of the view with the given id; a view that is not a TextView raises
     * ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The issued-receipts screen after its first search, with the list and the annual cap shown. */
    static activity_consulta_rhemisor emitidos() throws InterruptedException {
        activity_consulta_rhemisor screen = Robolectric.buildActivity(activity_consulta_rhemisor.class).setup().get();
        // The screen is ready once the adapter is set and the annual-cap line starts with Saldo
        // actual; SignedIn.await fails the test after about 15 s otherwise.
        await(() -> screen.recyclerRH.getAdapter() != null && screen.txtTopeAnual.getText().toString().startsWith("Saldo actual"));
        return screen;
    }

    static ReciboHonorarios row(RecyclerView list, String numero) {
        // Searches the adapter's items in order by document number, returning null when none
        // matches.
        for (Object o : ((unnamed.ReciboContribucionAdapter) list.getAdapter()).items) {
            if (((ReciboHonorarios) o).getNumeroDocumento().equals(numero)) return (ReciboHonorarios) o;
        }
        return null;
    }

    @Test
    public void formPreviewsRetentionAndNetAndEmittingShowsTheReceiptsPdf() throws Exception {
        activity_EmitirRH form = Robolectric.buildActivity(activity_EmitirRH.class).setup().get();
        // Typing an 11-digit RUC starts a name lookup that fills txtNombre in the background, so
        // the test polls before checking the name.
        form.txtNumeroDocumento.setText("20601234565");
        await(() -> form.txtNombre.getText().length() > 0);
        assertEquals("COMERCIAL ANDINA DEMO S.A.C.", form.txtNombre.getText().toString());
        form.txtDescripcion.setText("asesoria contable de diciembre");
        form.txtImporte.setText("1000");
        // With retention on, an amount of 1000 keeps 80 as retention and shows 920.00 as the
        // total.
        form.swRetencion.setChecked(true);
        assertEquals("S/ 920.00", form.lblTotal.getText().toString());
        form.btnContinuar.performClick();

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(activity_preview_rh.class.getName(), next.getComponent().getClassName());
        activity_preview_rh preview = Robolectric.buildActivity(activity_preview_rh.class, next).setup().get();
        assertEquals("RUC", preview.tipoDocumentoText.getText().toString());
        // The preview shows the description in upper case and repeats the 80 retention and 920
        // total.
        assertEquals("ASESORIA CONTABLE DE DICIEMBRE", preview.descripcionText.getText().toString());
        assertEquals("S/ 80.00", preview.retencionText.getText().toString());
        assertEquals("S/ 920.00", preview.totalText.getText().toString());

        // The count before emitting is the index the new receipt takes in the issued list
        // afterwards.
        int before = Data.issuedBy(RUC).size();
        preview.emitirButton.performClick();
        await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(preview).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        String pdf = new String(Files.readAllBytes(Paths.get(viewer.getStringExtra("archivo"))), StandardCharsets.ISO_8859_1);
        Data.Receipt emitido = Data.issuedBy(RUC).get(before);
        // The PDF must carry the full number of the receipt just stored, and the stored receipt
        // must keep the gross amount of 1000, the retention of 80 and the client's RUC.
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("Numero: " + emitido.numeroCompleto()));
        assertEquals(1000, emitido.importe, 0.001);
        assertEquals(80, emitido.retencionMonto, 0.001);
        assertEquals("20601234565", emitido.docCliente);
    }

    @Test
    public void aReceiptToADniClientIsEmittedWithoutARucLookup() throws Exception {
        activity_EmitirRH form = Robolectric.buildActivity(activity_EmitirRH.class).setup().get();
        // The false argument sets the document type without filtering or opening its dropdown.
        form.cboTipoDocumento.setText("DNI", false);
        form.txtNumeroDocumento.setText("40998877");
        // A DNI also fills the name in the background, so the test waits for it before continuing.
        await(() -> form.txtNombre.getText().length() > 0);
        form.txtDescripcion.setText("clases de contabilidad");
        form.txtImporte.setText("300");
        form.btnContinuar.performClick();
        activity_preview_rh preview = Robolectric.buildActivity(activity_preview_rh.class, shadowOf(form).getNextStartedActivity()).setup().get();
        preview.emitirButton.performClick();
        await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        assertEquals(PdfViewerActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // The newest issued receipt is the last one in the list, and it must store the client
        // document type and the DNI that was typed.
        Data.Receipt emitido = Data.issuedBy(RUC).get(Data.issuedBy(RUC).size() - 1);
        assertEquals("1 40998877", emitido.tipoDocCliente + " " + emitido.docCliente);
    }

    @Test
    public void emptyDocumentAndAmountAreAskedForWithoutOpeningThePreview() {
        activity_EmitirRH form = Robolectric.buildActivity(activity_EmitirRH.class).setup().get();
        // Only name and description are filled, so the form must flag both empty fields at once
        // and open no preview.
        form.txtNombre.setText("Cliente");
        form.txtDescripcion.setText("Servicio");
        form.btnContinuar.performClick();
        assertEquals("Ingrese el número de documento.", form.tilNumeroDocumento.getError().toString());
        assertEquals("Ingrese el importe.", form.tilImporte.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void issuedQueryListsTheYearWithTotalsLeavingRevertedOutAndTheAnnualCap() throws Exception {
        activity_consulta_rhemisor screen = emitidos();
        int year = java.time.LocalDate.now().getYear();
        double total = 0;
        int count = 0;
        for (Data.Receipt r : Data.issuedBy(RUC)) {
            // Receipts of other years are skipped; reverted ones count in the list but add nothing
            // to the total.
            if (r.fecha.getYear() != year) continue;
            count++;
            if (!r.estado.equals("REVERTIDO")) total += r.importe;
        }
        assertEquals(count, screen.recyclerRH.getAdapter().getItemCount());
        assertEquals(count + " recibos encontrados", screen.txtTotalCount.getText().toString());
        assertEquals(total, screen.totalImporte, 0.001);
        assertTrue(screen.txtTopeAnual.getText().toString().startsWith("Saldo actual anual " + year + ": S/ "));
    }

    @Test
    public void detailShowsGrossAmountOpensItsPdfAndRevertingListsItAsReverted() throws Exception {
        activity_consulta_rhemisor screen = emitidos();
        ReciboHonorarios recibo = null;
        // Keeps the last listed receipt whose state is NO ANULADO and that has retention; if none
        // exists, recibo stays null and the steps below fail.
        for (Object o : ((unnamed.ReciboContribucionAdapter) screen.recyclerRH.getAdapter()).items) {
            ReciboHonorarios r = (ReciboHonorarios) o;
            if (r.getEstado().equals("NO ANULADO") && r.isRetencion()) recibo = r;
        }
        Intent intent = new Intent(app, activity_detalle_rh.class).putExtra("RECIBO", recibo);
        activity_detalle_rh detail = Robolectric.buildActivity(activity_detalle_rh.class, intent).setup().get();
        // Gross income shows the receipt's importe, and the total shows the net amount after
        // retention, both in the screen's money format.
        assertEquals(detail.moneyFormat.format(recibo.getImporte()), text(detail, R.id.txtRentaBruta));
        assertEquals(detail.moneyFormat.format(recibo.getRentaNeta()), text(detail, R.id.txtTotal));

        detail.pdfButton.performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        String pdf = new String(Files.readAllBytes(Paths.get(viewer.getStringExtra("archivo"))), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("Numero: " + recibo.getNumeroDocumento()));

        // Reverting asks for confirmation; clicking the positive button of the latest dialog
        // confirms it.
        detail.revertButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail screen finishes with RESULT_OK once the revert succeeds.
        await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // A fresh issued query must list the same receipt number with the state REVERTIDO.
        assertEquals("REVERTIDO", row(emitidos().recyclerRH, recibo.getNumeroDocumento()).getEstado());
    }

    @Test
    public void anExpiredSunatSessionReportsTheFailureAndStillShowsTheCap() throws Exception {
        // Sessions are expired before the screen is built, so its first search fails.
        StandIns.expireSunatSessions();
        activity_consulta_rhemisor screen = Robolectric.buildActivity(activity_consulta_rhemisor.class).setup().get();
        // The test waits until the search button is enabled again and the cap line is shown, which
        // means both calls have ended.
        await(() -> screen.btnConsultar.isEnabled() && screen.txtTopeAnual.getText().toString().startsWith("Saldo actual"));
        // After the failure no adapter is set, the count reads zero and a snackbar reports that
        // the module could not be entered, while the cap is still shown.
        assertNull(screen.recyclerRH.getAdapter());
        assertEquals("0 recibos encontrados", screen.txtTotalCount.getText().toString());
        TextView snackbar = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No se pudo ingresar al módulo de Recibos por Honorarios de SUNAT.", snackbar.getText().toString());
    }

    @Test
    public void receivedQueryListsWhatOtherTaxpayersIssuedToThisRuc() throws Exception {
        activity_consulta_rhreceptor screen = Robolectric.buildActivity(activity_consulta_rhreceptor.class).setup().get();
        int year = java.time.LocalDate.now().getYear();
        // Expected count: receipts received by this RUC dated in the current year.
        long expected = Data.receivedBy(RUC).stream().filter(r -> r.fecha.getYear() == year).count();
        RecyclerView list = screen.findViewById(R.id.recyclerRHRecibidos);
        await(() -> list.getAdapter() != null);
        assertEquals(expected, list.getAdapter().getItemCount());
        assertEquals(expected + " recibos recibidos", text(screen, R.id.txtTotalRecibidos));
        ReciboHonorarios first = (ReciboHonorarios) ((unnamed.ReciboContribucionAdapter) list.getAdapter()).items.get(0);
        // The first row's issuer must be one of the two names the received data holds.
        assertTrue(first.getRazonSocial().equals("SALAZAR VEGA JORGE ANTONIO") || first.getRazonSocial().equals("CHAVEZ RIOS ANA LUCIA"));
    }

    @Test
    public void closingTheViewerReturnsToTheScreenThatOpenedIt() throws Exception {
        // Writes a minimal PDF to the app's external files directory, so the viewer has a real
        // file to open.
        java.io.File file = new java.io.File(app.getExternalFilesDir(null), "Adjunto.pdf");
        Files.write(file.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
        Intent intent = new Intent(app, PdfViewerActivity.class).putExtra("archivo", file.getAbsolutePath());
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
        viewer.closeLayout.performClick();
        assertTrue(viewer.isFinishing());
        // Closing the viewer finishes it with RESULT_OK and starts nothing, so control goes back
        // to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}
