/*
 * Verifies that a session saved by one SessionManager is read by a fresh instance over the same
 * application. It also checks that prepararNuevoUsuario turns biometrics off but keeps the
 * session, and that cerrarSesion on either instance clears the session for both.
 */
package com.elvador.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void keepsTheSessionAcrossInstancesAndClearsIt() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertFalse(session.haySesion());

        session.guardarSesion(7, 3, 11, "uuid-1", "10456789012", "USUARIO1", "Ana Pérez", true);
        SessionManager again = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(again.haySesion());
        assertEquals("10456789012", again.getRuc());
        assertEquals(11, again.getIdDispositivo());
        assertTrue(again.isBiometriaActiva());

        // Called on the second instance but checked on the first, so these assertions hold only if
        // both read the same stored state.
        again.prepararNuevoUsuario();
        assertFalse(session.isBiometriaActiva());
        assertTrue(session.haySesion());

        session.cerrarSesion();
        assertFalse(again.haySesion());
        assertEquals(0, again.getIdUsuario());
    }
}
