package com.elvador.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvador.models.Dashboard;
import com.elvador.models.ReciboHonorarios;
import com.elvador.network.DashboardService;
import com.elvador.network.SunatRHClient;
import com.elvador.network.SunatUsuario;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The app's own clients against the portal and the backend: a SOL sign-in, and receipts synced then read back. */
@RunWith(RobolectricTestRunner.class)
public class RHSyncTest {
    static final String RUC = "10456789124";

    @Test
    public void thePortalGrantsASessionOnlyToTheRightPassword() throws Exception {
        StandIns.start();
        // Same RUC and user with a wrong password must be refused before the right one is
        // accepted.
        assertFalse(new SunatRHClient().login(RUC, "PRUEBA01", "", "otraClave"));
        assertTrue(new SunatRHClient().login(RUC, "PRUEBA01", "", "Clave123"));
    }

    @Test
    public void syncedReceiptsAreStoredAndReadBackByTheDashboard() throws Exception {
        StandIns.start();
        SunatUsuario.getInstance().setRuc(RUC);
        Dashboard before = new DashboardService().obtener(RUC);

        ReciboHonorarios recibo = new ReciboHonorarios();
        recibo.setNumeroDocumento("E001-901");
        // The emission date is today in dd/MM/yyyy, so the receipt falls in the current year that
        // the dashboard counts.
        recibo.setFechaEmision(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()));
        recibo.setEstado("NO ANULADO");
        recibo.setRazonSocial("COMERCIAL ANDINA DEMO S.A.C.");
        recibo.setImporte(700);
        SyncResult result = RHSync.enviar(List.of(recibo));
        assertTrue(result.ok);

        Dashboard after = new DashboardService().obtener(RUC);
        assertEquals(before.recibos + 1, after.recibos);
        // The importe of 700 must come back as exactly 700 more facturado, with a 0.001 tolerance
        // for summing doubles.
        assertEquals(before.facturado + 700, after.facturado, 0.001);
    }
}
