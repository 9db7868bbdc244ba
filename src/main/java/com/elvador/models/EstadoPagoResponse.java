/*
 * Carries a payment-status reply: a success flag, a message and the OrdenPago it concerns. With no
 * explicit constructor, a new instance starts with success false and both references null.
 */
package com.elvador.models;

public class EstadoPagoResponse {
    private boolean success;
    private String mensaje;
    private OrdenPago orden;

    public String getMensaje() {
        return mensaje;
    }

    public OrdenPago getOrden() {
        return orden;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setOrden(OrdenPago orden) {
        this.orden = orden;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
