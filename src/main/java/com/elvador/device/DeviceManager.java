package com.elvador.device;

import android.content.Context;
import android.os.Build;

import com.elvador.security.SessionManager;

import java.util.UUID;

/**
 * Describes this device for the backend's device registration. The UUID is made once and kept by
 * SessionManager, so it changes only after SessionManager.cerrarSesion clears it.
 */
public class DeviceManager {

    private final Context context;
    private final SessionManager sessionManager;

    public DeviceManager(Context context, SessionManager sessionManager) {

        this.context = context;
        this.sessionManager = sessionManager;
    }

    public String getUUID() {

        String uuid = sessionManager.getUUID();

        if (uuid.isEmpty()) {

            uuid = UUID.randomUUID().toString();

            sessionManager.guardarUUID(uuid);
        }

        return uuid;
    }

    public String getNombreDispositivo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getFabricante() {
        return Build.MANUFACTURER;
    }

    public String getModelo() {
        return Build.MODEL;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "1.0" when the package info cannot be read, as in the login.
     */
    public String getVersionApp() {

        try {

            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e) {

            return "1.0";
        }
    }
}
