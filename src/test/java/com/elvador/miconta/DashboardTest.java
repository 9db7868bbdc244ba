/*
 * Drives the signed-in home screen, its module menu, the alerts list, the Ficha RUC viewer and the
 * statistics screen under Robolectric. SignedIn has already logged in RUC before each test, so
 * every test builds its activity directly. Clicks only record the intents they start, so the test
 * builds each next activity by hand from that recorded intent. The statistics test computes its
 * expected totals from standin.Data instead of using fixed numbers.
 */
package com.elvador.miconta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Data;

/** Home screen, module menu, Ficha RUC, statistics and alerts against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends SignedIn {
    /**
     * The grid and the popup menu must both list 14 modules, and the menu row titled Alertas must
     * open the alerts screen with four entries.
     */
    @Test
    public void homeShowsGreetingAndGridAndTheMenuOpensAlerts() throws Exception {
        activity_principal home = Robolectric.buildActivity(activity_principal.class).setup().get();
        // Moves the main looper's clock forward 1.3 s so that delayed posts due in that span run
        // before the greeting is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // The greeting must be one of three salutations, a comma, a space and a non-blank word,
        // then a newline and at least one more character; (?s) lets the final .+ run across
        // further lines.
        assertTrue(home.txtSaludo.getText().toString().matches("(?s)Buen(os días|as tardes|as noches), \\S+\n.+"));
        // The dashboard adapter is filled in the background, so the test polls until it exists and
        // reports exactly 14 items.
        await(() -> home.recyclerDashboard.getAdapter() != null && home.recyclerDashboard.getAdapter().getItemCount() == 14);

        home.findViewById(R.id.btnMenu).performClick();
        // The menu is shown as a popup window rather than inside the activity, so its rows are
        // read from the application's latest popup.
        LinearLayout rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutModulos);
        await(() -> rows.getChildCount() == 14);
        View alertas = null;
        // Each row's second child holds the module title; if no row is titled Alertas, alertas
        // stays null and the click below throws NullPointerException.
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            if (((TextView) row.getChildAt(1)).getText().toString().equals("Alertas")) alertas = row;
        }
        alertas.performClick();
        // Under Robolectric the click only records the started intent, so the alerts activity is
        // built by hand from that intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(activity_alertas.class.getName(), next.getComponent().getClassName());

        activity_alertas screen = Robolectric.buildActivity(activity_alertas.class, next).setup().get();
        RecyclerView list = screen.rvAlertas;
        // Child 0 exists only because setup has laid out the list; its title view holds the first
        // alert's heading.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Recibos por Honorarios no declarados",
                ((TextView) list.getChildAt(0).findViewById(R.id.txtTitulo)).getText().toString());
    }

    @Test
    public void fichaRucOpensTheTaxpayersRecordInTheViewer() throws Exception {
        activity_principal home = Robolectric.buildActivity(activity_principal.class).setup().get();
        home.btnVerFichaRuc.performClick();
        // The Ficha RUC file is produced in the background, and the viewer is started only once
        // the file is ready, so the test polls for the started intent.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), next.getComponent().getClassName());
        // The path of the file comes in the archivo extra; ISO-8859-1 maps every byte to one char,
        // so plain text inside the PDF can be searched without decoding errors.
        String pdf = new String(Files.readAllBytes(Paths.get(next.getStringExtra("archivo"))), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("FICHA RUC : " + RUC) && pdf.contains("QUISPE MAMANI ROSA ELENA"));
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, next).setup().get();
        // The viewer's label shows a file name built from the prefix FichaRUC_, the RUC and .pdf.
        assertEquals("FichaRUC_" + RUC + ".pdf", viewer.fileNameLabel.getText().toString());
    }

    @Test
    public void statisticsShowTheYearsReceipts() throws Exception {
        // Expected values: the sum of rentaBruta and the count of this RUC's receipts whose fecha
        // begins with the current year and a dash, leaving out REVERTIDO ones. For example,
        // receipts of 500, 300 and a reverted 200 give 800 and 2.
        double facturado = 0;
        int recibos = 0;
        for (Data.BReceipt b : Data.B_RECEIPTS) {
            if (b.ruc.equals(RUC) && b.fecha.startsWith(LocalDate.now().getYear() + "-") && !"REVERTIDO".equals(b.estado)) {
                facturado += b.rentaBruta;
                recibos++;
            }
        }
        activity_estadistica screen = Robolectric.buildActivity(activity_estadistica.class).setup().get();
        await(() -> !screen.facturadoText.getText().toString().isEmpty());
        // Runs two more seconds of delayed posts so the spoken summary has been composed and
        // handed to text-to-speech.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(screen.voiceHelper.finalSpeech);
        // The text last sent to the shadowed TextToSpeech must be exactly the final speech the
        // voice helper composed.
        assertEquals(screen.voiceHelper.finalSpeech, shadowOf(screen.voiceHelper.voiceEngine.textToSpeech).getLastSpokenText());
        // Formats the expected total with the screen's own formatSoles, so the assertion does not
        // depend on how amounts are written.
        assertEquals(activity_estadistica.formatSoles(facturado), screen.facturadoText.getText().toString());
        assertEquals(String.valueOf(recibos), screen.recibosText.getText().toString());
    }
}
