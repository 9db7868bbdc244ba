/*
 * Keeps the logged-in user's session data as plain values in one private preferences file: ids,
 * RUC, names, device UUID, biometric opt-in and company plan details. Each setter uses apply(), so
 * writes reach memory at once and disk in the background. haySesion decides from the two stored
 * ids whether a session exists, guardarSesion writes the core fields together, and cerrarSesion
 * wipes every key.
 */
package com.elvador.security;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static final String RUC = "ruc";

    /**
     * A different file from the one SecureSession uses, so clearing this one leaves the encrypted
     * credentials in place.
     */
    private static final String PREF = "MiContaSecurity";

    private final SharedPreferences preferences;

    private static final String USUARIO = "usuario";

    private static final String NOMBRE = "nombre";

    private static final String ID_USUARIO = "idUsuario";

    private static final String ID_EMPRESA = "idEmpresa";

    private static final String ID_DISPOSITIVO = "idDispositivo";

    private static final String UUID = "uuid";

    private static final String BIOMETRIA = "biometria";

    private static final String FECHA_VENCIMIENTO =
            "fechaVencimiento";

    private static final String ESTADO_EMPRESA =
            "estadoEmpresa";

    private static final String PLAN = "plan";

    public SessionManager(Context context) {

        // Every instance opens the same file, so separate instances, such as the one
        // BiometricHelper creates, see each other's writes.
        preferences =
                context.getSharedPreferences(
                        PREF,
                        Context.MODE_PRIVATE
                );
    }

    public void guardarUUID(String uuid) {
        preferences.edit().putString(UUID, uuid).apply();
    }

    public String getUUID() {
        // Empty when no UUID was saved or after cerrarSesion.
        return preferences.getString(UUID, "");
    }

    // ========== RUC ==========

    public String getRuc() {
        return preferences.getString(RUC, "");
    }

    // ========== USUARIO ==========

    public String getUsuario() {
        return preferences.getString(USUARIO, "");
    }

    // ========== NOMBRE ==========

    public String getNombre() {
        return preferences.getString(NOMBRE, "");
    }

    // ========== ID USUARIO ==========

    public int getIdUsuario() {
        // 0 means no user stored; haySesion counts only positive ids as a session.
        return preferences.getInt(ID_USUARIO, 0);
    }

    // ========== ID EMPRESA ==========

    public int getIdEmpresa() {
        return preferences.getInt(ID_EMPRESA, 0);
    }

    // ========== ID DISPOSITIVO ==========

    public int getIdDispositivo() {
        return preferences.getInt(ID_DISPOSITIVO, 0);
    }

    // ========== BIOMETRIA ==========

    public boolean isBiometriaActiva() {
        return preferences.getBoolean(BIOMETRIA, false);
    }

    public void activarBiometria(boolean activa) {
        preferences.edit().putBoolean(BIOMETRIA, activa).apply();
    }

    // ========== FECHA VENCIMIENTO ==========

    public String getFechaVencimiento() {
        return preferences.getString(FECHA_VENCIMIENTO, "");
    }

    public void guardarFechaVencimiento(String fecha) {
        preferences.edit().putString(FECHA_VENCIMIENTO, fecha).apply();
    }

    // ========== ESTADO EMPRESA ==========

    public String getEstadoEmpresa() {
        return preferences.getString(ESTADO_EMPRESA, "");
    }

    public void guardarEstadoEmpresa(String estado) {
        preferences.edit().putString(ESTADO_EMPRESA, estado).apply();
    }

    // ========== PLAN ==========

    public String getPlan() {
        return preferences.getString(PLAN, "");
    }

    public void guardarPlan(String plan) {
        preferences.edit().putString(PLAN, plan).apply();
    }

    // ========== ID DISPOSITIVO ==========

    public void guardarIdDispositivo(int idDispositivo) {
        preferences.edit().putInt(ID_DISPOSITIVO, idDispositivo).apply();
    }

    // ========== GUARDAR SESIÓN COMPLETA ==========

    public void guardarSesion(
            int idUsuario,
            int idEmpresa,
            int idDispositivo,
            String uuid,
            String ruc,
            String usuario,
            String nombre,
            boolean biometria
    ) {

        // One editor writes all eight fields together; fechaVencimiento, estadoEmpresa and plan
        // are left unchanged and need their own setters.
        preferences.edit()
                .putInt(ID_USUARIO, idUsuario)
                .putInt(ID_EMPRESA, idEmpresa)
                .putInt(ID_DISPOSITIVO, idDispositivo)
                .putString(UUID, uuid)
                .putString(RUC, ruc)
                .putString(USUARIO, usuario)
                .putString(NOMBRE, nombre)
                .putBoolean(BIOMETRIA, biometria)
                .apply();
    }

    // ========== ESTADO DE SESIÓN ==========

    public boolean haySesion() {
        // Both ids must be above 0: idUsuario 15 with idEmpresa 0 gives false, and negative ids
        // also mean no session.
        return getIdUsuario() > 0 && getIdEmpresa() > 0;
    }

    // ========== CERRAR SESIÓN ==========

    public void cerrarSesion() {
        // Removes every key in this file, uuid and biometria included, so getUUID returns empty
        // and the biometric opt-in is off until saved again.
        preferences.edit().clear().apply();
    }

    // ========== PREPARAR PARA NUEVO USUARIO ==========

    /**
     * Desactiva la biometría; los demás datos guardados
     * se mantienen sin cambios.
     */
    public void prepararNuevoUsuario() {
        // Only the flag changes, so haySesion still returns true while the ids remain stored.
        preferences.edit()
                .putBoolean(BIOMETRIA, false)
                .apply();
    }
}
