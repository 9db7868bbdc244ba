/*
 * Carries a user id and an app version string. It can be built whole with the two-argument
 * constructor, or built empty and filled through the setters.
 */
package com.elvador.models;

public class RegistrarLoginRequest {

    private int IdUsuario;

    private String VersionApp;

    public RegistrarLoginRequest(int IdUsuario, String VersionApp) {
        this.IdUsuario = IdUsuario;
        this.VersionApp = VersionApp;
    }

    public int getIdUsuario() {
        return IdUsuario;
    }

    public String getVersionApp() {
        return VersionApp;
    }

    public void setIdUsuario(int IdUsuario) {
        this.IdUsuario = IdUsuario;
    }

    public void setVersionApp(String VersionApp) {
        this.VersionApp = VersionApp;
    }

    /**
     * No-argument form leaves IdUsuario at 0 and VersionApp null until the setters run.
     */
    public RegistrarLoginRequest() {
    }

}
