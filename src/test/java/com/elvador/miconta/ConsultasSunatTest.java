/*
 * Signs in through the login screen before each test, then opens the SUNAT query screens and
 * checks their lists, their totals and the screens they lead to. await sleeps and idles the main
 * looper in turns, so work that a screen starts elsewhere can post its results back. row gives a
 * list fixed bounds so its view holders exist. The expected counts come from Data for RUC and the
 * current year, and assumeTrue skips a test when that year has no data. The 1609 tests file the
 * form and then look for the filing among the declarations.
 */
package com.elvador.miconta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.elvador.models.ITF;
import com.elvador.models.PeriodoItem;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.Data;
import standin.StandIns;
import unnamed.ConstanciaRequest;
import unnamed.MovimientosAdapter;

/** The portal queries and forms after a SOL sign-in: ITF, contributions, declarations, 1609. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasSunatTest {
    static final String RUC = "10456789124";
    Application app;

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // WorkManager is put into test mode before the login screen is built, so any work enqueued
        // from here on finds an initialised WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // The login screen is started with the package's launch Intent, as the launcher would
        // start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        login screen = Robolectric.buildActivity(login.class, launch).setup().get();
        screen.txtDocumento.setText(RUC);
        screen.txtUsuario.setText("PRUEBA01");
        screen.txtClave.setText("Clave123");
        screen.btnIngresar.performClick();
        // A successful sign-in finishes the login screen and starts ValidacionActivity.
        await(screen::isFinishing);
        assertEquals(ValidacionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 600 times, 25 ms apart, so about 15 seconds in all. Each round idles the
        // main looper so that runnables posted with runOnUiThread get run.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition that never holds fails the test with "timed out" instead of letting it hang.
        assertTrue("timed out", done.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when no snackbar text view is attached to the activity.
        return text == null ? null : text.getText().toString();
    }

    static View row(RecyclerView list, int position) {
        // Exact 1080 by 1920 specs, followed by a layout, bind the holders of the rows that fit on
        // screen; asking for a row beyond them gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Queries the ITF from the period yyyyMM, chosen in the dropdown as a user does. */
    static activity_consulta_itf itf(String desde) throws Exception {
        activity_consulta_itf screen = open(activity_consulta_itf.class, null);
        AutoCompleteTextView box = screen.periodoInicioInput;
        int i = 0;
        while (!desde.equals(((PeriodoItem) box.getAdapter().getItem(i)).getCodigo())) i++;
        box.requestFocus();
        box.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // mPopup is the private ListPopupWindow of AutoCompleteTextView. Reading it by reflection
        // lets the click go through the popup's own list, as a tap would, so the screen's item
        // click handling runs.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(box)).getListView();
        list.performItemClick(box.getAdapter().getView(i, null, list), i, i);
        // Choosing a start period shows a final period five months later, so each query covers six
        // months.
        assertEquals("Período Final: " + activity_consulta_itf.plusFiveMonths(desde), screen.periodoFinalText.getText().toString());
        screen.consultarButton.performClick();
        // The Consultar button is disabled while the query runs and enabled again when it ends, as
        // ToastRunnable does on failure, so its state marks completion.
        await(screen.consultarButton::isEnabled);
        return screen;
    }

    @Test
    public void itfListsTheDepositsOfSixMonths() throws Exception {
        // A start twelve months back expects six movements, each with operation code 13.
        activity_consulta_itf screen = itf(YearMonth.now().minusMonths(12).format(DateTimeFormatter.ofPattern("yyyyMM")));
        MovimientosAdapter adapter = (MovimientosAdapter) screen.itfRecycler.getAdapter();
        assertEquals(6, adapter.getItemCount());
        for (Object o : adapter.items) assertEquals("13", ((ITF) o).getCodigoOperacion());
        assertEquals("6 movimientos encontrados", screen.totalText.getText().toString());
    }

    @Test
    public void itfPeriodWithoutMovementsShowsTheEmptyState() throws Exception {
        // A start sixty months back expects no movements: the empty view shows, a snackbar gives
        // the reason, and the recycler gets no adapter.
        activity_consulta_itf screen = itf(YearMonth.now().minusMonths(60).format(DateTimeFormatter.ofPattern("yyyyMM")));
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        assertEquals("No se encontraron movimientos con código 13.", snackbar(screen));
        assertNull(screen.itfRecycler.getAdapter());
    }

    @Test
    public void contributionsListTheYearWithTotalsAndARowOpensItsDetail() throws Exception {
        int n = 0;
        for (Data.Contrib c : Data.contribs(RUC)) {
            // Counts this year's contributions with tax code 030502; the periodo string begins
            // with the year.
            if (c.codTrib.equals("030502") && c.periodo.startsWith("" + LocalDate.now().getYear())) n++;
        }
        assumeTrue(n > 0);
        activity_consulta_contribuciones screen = open(activity_consulta_contribuciones.class, null);
        await(() -> screen.contribucionesRecycler.getAdapter() != null);
        assertEquals(n, screen.contribucionesRecycler.getAdapter().getItemCount());
        // Each such contribution is expected to have a base of 3500 and an amount of 77, so n = 2
        // reads "S/ 7,000.00" and "S/ 154.00". Locale.US fixes the comma grouping and the dot for
        // decimals.
        assertEquals(String.format(java.util.Locale.US, "S/ %,.2f", 3500.0 * n), screen.totalBaseText.getText().toString());
        assertEquals(String.format(java.util.Locale.US, "S/ %,.2f", 77.0 * n), screen.totalMontoText.getText().toString());

        row(screen.contribucionesRecycler, 0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        activity_detalle_contribucion detalle = open(activity_detalle_contribucion.class, detail);
        assertEquals("RENTA QUINTA CATEGORIA RETENCIONES", detalle.txtTributo.getText().toString());
        assertEquals("030502", detalle.txtCodigo.getText().toString());
        assertEquals("S/ 77.00", detalle.txtTotal.getText().toString()); // the contributed amount, not the base
    }

    @Test
    public void declarationsListTheYearAndARowShowsItsConstancia() throws Exception {
        int n = 0;
        // Declarations are counted by the year of their fecha.
        for (Data.Declaration d : Data.declarations(RUC)) if (d.fecha.getYear() == LocalDate.now().getYear()) n++;
        assumeTrue(n > 0);
        activity_consulta_declaraciones screen = open(activity_consulta_declaraciones.class, null);
        await(screen.consultarButton::isEnabled);
        assertEquals(String.valueOf(n), screen.cantidadText.getText().toString());

        // The first declaration is kept so that its numOrden can be looked for in the constancia
        // page.
        ConstanciaRequest first = (ConstanciaRequest) screen.declaraciones.get(0);
        row(screen.declaracionesRecycler, 0).performClick();
        // The constancia is not started at once after the click, so the test polls until an Intent
        // is queued.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        activity_constancia_declaracion constancia = open(activity_constancia_declaracion.class, shadowOf(screen).getNextStartedActivity());
        // The constancia is loaded as HTML with a base URL, and the test reads the data that was
        // loaded.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(constancia.webView).getLastLoadDataWithBaseURL();
        assertEquals("https://ww3.sunat.gob.pe/cl-ti-itconsrenta/", page.baseUrl);
        assertTrue(page.data.contains("CONSTANCIA DE PRESENTACI"));
        assertTrue(page.data.contains("<td>" + first.numOrden + "</td>"));
        // The declarations list stays visible after one of its rows opens a constancia.
        assertEquals(View.VISIBLE, screen.declaracionesRecycler.getVisibility());
    }

    /** Opens the 1609 form and waits until its form is loaded. */
    static activity_suspension_1609 form1609() throws Exception {
        activity_suspension_1609 screen = open(activity_suspension_1609.class, null);
        // The form counts as loaded once txtProgreso has text and progressContainer is gone.
        await(() -> screen.txtProgreso.getText().length() > 0 && screen.progressContainer.getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void suspension1609GivesItsConstanciaAndIsListedAmongTheDeclarations() throws Exception {
        activity_suspension_1609 screen = form1609();
        // An income of 20000 in fourth-category rentas is accepted; 999999, in the next test, is
        // refused.
        screen.edtMontoCuarta.setText("20000");
        screen.btnEmitir.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        activity_constancia_suspension_1609 constancia = open(activity_constancia_suspension_1609.class, next);
        String operacion = next.getStringExtra("NUM_ORDEN");
        // The operation number is all digits and is shown unchanged on the constancia.
        assertTrue(operacion.matches("\\d+"));
        assertEquals(operacion, constancia.numeroOperacionText.getText().toString());
        assertEquals(RUC, constancia.rucText.getText().toString());
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), constancia.fechaText.getText().toString());

        screen.btnDeclaraciones.performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        // The declarations screen is asked to reload, so the new 1609 filing can appear in its
        // list.
        assertTrue(back.getBooleanExtra("RECARGAR_DECLARACIONES", false));
        activity_consulta_declaraciones declaraciones = open(activity_consulta_declaraciones.class, back);
        await(declaraciones.consultarButton::isEnabled);
        boolean listed = false;
        for (Object o : declaraciones.declaraciones) {
            ConstanciaRequest d = (ConstanciaRequest) o;
            // The |= keeps listed true once any row is a form 1609 with this operation number.
            listed |= d.formulario.equals("1609") && d.numOrden.equals(operacion);
        }
        assertTrue(listed);
    }

    @Test
    public void suspension1609WithoutCuartaOrOverTheLimitIsRefusedAndTheFormStays() throws Exception {
        activity_suspension_1609 screen = form1609();
        screen.btnEmitir.performClick();
        // An empty amount is refused by the form itself: the field shows an error and no progress
        // appears.
        assertEquals("Ingrese el monto de rentas de 4ta categoría.", screen.layoutMontoCuarta.getError().toString());
        assertEquals(View.GONE, screen.progressContainer.getVisibility());
        screen.edtMontoCuarta.setText("999999");
        screen.btnEmitir.performClick();
        // An amount over the limit does go out as a request; the button being enabled again marks
        // its end.
        await(screen.btnEmitir::isEnabled);
        assertEquals("SUNAT no aceptó la solicitud o no devolvió su constancia.", ShadowToast.getTextOfLatestToast());
        // After a refusal, no constancia is started and the progress is hidden again.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(View.GONE, screen.progressContainer.getVisibility());
    }
}
