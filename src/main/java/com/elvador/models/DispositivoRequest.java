/*
 * Carries a user id plus the identity of one device (uuid, name, maker, model, Android version and
 * app version) as plain fields behind getters and setters. Nothing is validated, so a request
 * built without calling a setter keeps 0 for idUsuario and null for every string.
 */
package com.elvador.models;

public class DispositivoRequest {

    /**
     * This is an int, so 0 is both the default and a possible value, and the class cannot tell an
     * unset user from user 0.
     */
    private int idUsuario;
    private String uuid;
    private String nombreDispositivo;
    private String fabricante;
    private String modelo;
    private String androidVersion;
    private String versionApp;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getFabricante() {
        return fabricante;
    }

    public int getIdUsuario() {
        return idUsuario;
    }

    public String getModelo() {
        return modelo;
    }

    public String getNombreDispositivo() {
        return nombreDispositivo;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVersionApp() {
        return versionApp;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
    }

    public void setIdUsuario(int idUsuario) {
        this.idUsuario = idUsuario;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public void setNombreDispositivo(String nombreDispositivo) {
        this.nombreDispositivo = nombreDispositivo;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }
}
