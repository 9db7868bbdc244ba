package com.elvador.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.net.HttpCookie;
import java.net.URI;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** The SUNAT session client keeps the portal's cookie, persists it and restores it from preferences. */
@RunWith(RobolectricTestRunner.class)
public class SunatSessionTest {

    static final String MENU = "https://e-menu.sunat.gob.pe/cl-ti-itmenu/MenuInternet.htm";

    @Test
    public void keepsThePortalCookieAndRestoresItAfterARestart() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        SunatSession session = SunatSession.getInstance();
        session.inicializar(app);
        session.limpiarSesion();
        session.marcarSesionActiva();
        OkHttpClient client = session.getClient();

        // The sign-in answers Set-Cookie ITMENUSESSION; the interceptor leaves login URLs alone.
        FormBody form = new FormBody.Builder().add("tipo", "2").add("custom_ruc", "10456789124")
                .add("j_username", "PRUEBA01").add("j_password", "Clave123").build();
        client.newCall(new Request.Builder()
                .url("https://api-seguridad.sunat.gob.pe/v1/clientessol/x/oauth2/j_security_check")
                .post(form).build()).execute().close();
        // The next portal page persists the cookie the jar kept, and a cookie that lives one second.
        HttpCookie corta = new HttpCookie("CORTA", "1");
        corta.setDomain(".sunat.gob.pe");
        corta.setPath("/");
        corta.setMaxAge(1);
        session.getCookieManager().getCookieStore().add(URI.create(MENU), corta);
        client.newCall(new Request.Builder().url(MENU).build()).execute().close();
        assertTrue(session.tieneSesionActiva());
        Thread.sleep(1500);

        // A new process: empty store, then inicializar restores the cookies from preferences.
        session.getCookieManager().getCookieStore().removeAll();
        assertFalse(session.tieneSesionActiva());
        session.inicializar(app);
        assertTrue(session.tieneSesionActiva());
        // Past its lifetime, the short cookie is not brought back.
        for (HttpCookie c : session.getCookieManager().getCookieStore().getCookies()) assertNotEquals("CORTA", c.getName());
        try (Response menu = client.newCall(new Request.Builder().url(MENU).build()).execute()) {
            assertEquals(200, menu.code());
            assertTrue(menu.body().string().contains("10456789124"));
        }
    }
}
