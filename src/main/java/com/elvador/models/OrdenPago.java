/*
 * Read-only: there are no setters, so idOrden, uuid, monto and estado hold only what the reply put
 * there, and absent values stay 0 or null.
 */
package com.elvador.models;

/**
 * The order inside a payment-status reply (EstadoPagoResponse.orden).
 */
public class OrdenPago {

    private int idOrden;
    private String uuid;
    private double monto;
    private String estado;

    public int getIdOrden() { return idOrden; }

    public String getUuid() { return uuid; }

    public double getMonto() { return monto; }

    public String getEstado() { return estado; }
}
