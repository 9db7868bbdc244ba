package com.elvador.miconta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.elvador.network.SunatService;
import com.elvador.network.SunatSession;
import com.elvador.network.SunatUsuario;
import com.elvador.security.SessionManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Data;
import standin.StandIns;

/** Deductible expenses (summary, detail, PDF, Excel) and the work-income determination against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GastosDeduciblesTest {
    static final String RUC = "10456789124";
    Application app;

    @Before
    public void signIn() {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        SunatSession session = SunatSession.getInstance();
        session.inicializar(app);
        assertTrue(new SunatService(session.getClient(), session.getCookieManager()).login("2", RUC, "PRUEBA01", "Clave123"));
        session.setRuc(RUC);
        session.setUsuarioSOL("PRUEBA01");
        session.setClaveSOL("Clave123");
        new SessionManager(app).guardarSesion(1, 1, 1, "11111111-2222-3333-4444-555555555555", RUC, "PRUEBA01",
                SunatUsuario.getInstance().getNombreCompleto(), false);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void summaryDetailPdfAndExcelOfTheYear() throws Exception {
        double hoteles = 0;
        for (Data.Gasto g : Data.GASTOS) {
            if (g.ruc.equals(RUC) && g.rubro.equals("HR") && g.inconsistencia == null && g.fecha.getYear() == LocalDate.now().getYear()) hoteles += g.monto;
        }
        activity_gastos_deducibles screen = Robolectric.buildActivity(activity_gastos_deducibles.class).setup().get();
        await(() -> screen.scrollView.getVisibility() == View.VISIBLE);
        assertEquals(String.format(Locale.US, "S/ %.2f", hoteles), screen.totalHoteles.getText().toString());
        assertTrue(screen.cardHoteles.isEnabled() && screen.btnPdf.isEnabled());

        screen.cardHoteles.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detalle = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity_detalle_gastos_deducibles.class.getName(), detalle.getComponent().getClassName());
        assertFalse(((ArrayList<?>) detalle.getSerializableExtra("lista_gastos")).isEmpty());
        Robolectric.buildActivity(activity_detalle_gastos_deducibles.class, detalle).setup();

        screen.btnPdf.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity_gastos_deducibles_pdf.class.getName(), pdf.getComponent().getClassName());
        assertPdf(pdf);

        screen.btnExcel.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void determinationSyncsShowsComputedRowsAndItsPdf() throws Exception {
        activity_determinacion_renta_trabajo screen = Robolectric.buildActivity(activity_determinacion_renta_trabajo.class).setup().get();
        await(() -> screen.rentaBruta4ta > 0 && screen.progressBar.getVisibility() == View.GONE);
        assertEquals(screen.formatoMoneda.format(screen.rentaBruta4ta - screen.deduccion20), screen.rentaNeta4taText.getText().toString());
        assertEquals(screen.formatoMoneda.format(screen.montoExtra7), screen.impuestoAnualText.getText().toString());
        assertTrue(screen.montoExtra7 > 0 && !screen.resultadoText.getText().toString().isEmpty());

        screen.pdfButton.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity_determinacion_renta_trabajo_pdf.class.getName(), pdf.getComponent().getClassName());
        assertPdf(pdf);
    }

    static void assertPdf(Intent intent) throws Exception {
        byte[] head = java.nio.file.Files.readAllBytes(java.nio.file.Path.of(intent.getStringExtra("archivo")));
        assertEquals("%PDF-", new String(head, 0, 5, java.nio.charset.StandardCharsets.ISO_8859_1));
    }
}
