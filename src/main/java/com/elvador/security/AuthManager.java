/*
 * Forwards biometric-flag, session and device-identifier requests to the SessionManager and
 * DeviceManager given at construction. It holds no values of its own besides those references, so
 * every answer reflects what those collaborators currently store.
 */
package com.elvador.security;

import android.content.Context;

import com.elvador.device.DeviceManager;

public class AuthManager {

    private final Context context;
    private final SessionManager sessionManager;
    private final DeviceManager deviceManager;

    public AuthManager(
            Context context,
            SessionManager sessionManager,
            DeviceManager deviceManager
    ) {

        this.context = context;
        this.sessionManager = sessionManager;
        this.deviceManager = deviceManager;
    }

    // ================= BIOMETRÍA =================

    public void activarBiometria() {

        // The flag goes through SessionManager's apply(), so a read right after this call already
        // sees true.
        sessionManager.activarBiometria(true);
    }

    public boolean biometriaActiva() {

        return sessionManager.isBiometriaActiva();
    }

    public void desactivarBiometria() {

        sessionManager.activarBiometria(false);
    }

    // ================= SESIÓN =================

    public boolean haySesion() {

        return sessionManager.haySesion();
    }

    public void logout() {

        // Clears every key in the session preferences, including the biometric flag, so
        // biometriaActiva returns false afterwards.
        sessionManager.cerrarSesion();
    }

    // ================= UUID =================

    public String getUUID() {

        return deviceManager.getUUID();
    }
}
