/*
 * Result of a login attempt: a success flag, a message, the HTTP status and the returned HTML
 * page.
 */
package com.elvador.network;

public class LoginResult {

    private boolean success;

    private String mensaje;

    /**
     * Stays 0 until set, and 0 is never a real HTTP status, so it shows that no code was recorded.
     */
    private int httpCode;

    private String html;

    public boolean isSuccess() {
        return success;
    }

    public String getMensaje() {
        return mensaje;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getHtml() {
        return html;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
