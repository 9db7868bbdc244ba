package com.elvador.miconta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.elvador.network.SunatService;
import com.elvador.network.SunatSession;
import com.elvador.network.SunatUsuario;
import com.elvador.security.SessionManager;

import org.robolectric.RuntimeEnvironment;

import standin.Data;
import standin.StandIns;

/** The state login leaves for Rosa: a SUNAT session with her SOL credentials, SunatUsuario filled, the backend ids saved. */
final class SignIn {
    static final String RUC = "10456789124";

    static Application rosa() {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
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
        return app;
    }
}
