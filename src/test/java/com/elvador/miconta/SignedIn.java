package com.elvador.miconta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.elvador.network.SunatService;
import com.elvador.network.SunatSession;
import com.elvador.network.SunatUsuario;
import com.elvador.security.SessionManager;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.Data;
import standin.StandIns;

/** Tests of what follows the sign-in: Rosa signed in as login leaves her, and the wait for the app's threads. */
public abstract class SignedIn {
    static final String RUC = "10456789124";
    Application app;

    /** A SUNAT session with her SOL credentials, SunatUsuario filled, the backend ids saved. */
    @Before
    public void signIn() {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SunatSession session = SunatSession.getInstance();
        session.inicializar(app);
        assertTrue(new SunatService(session.getClient(), session.getCookieManager()).login("2", RUC, "PRUEBA01", "Clave123"));
        session.setRuc(RUC);
        session.setUsuarioSOL("PRUEBA01");
        session.setClaveSOL("Clave123");
        new SessionManager(app).guardarSesion(1, Data.company(RUC).idEmpresa, 1, "11111111-2222-3333-4444-555555555555", RUC,
                "PRUEBA01", SunatUsuario.getInstance().getNombreCompleto(), false);
    }

    /** Idles the main looper until done holds, for at most 15 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
