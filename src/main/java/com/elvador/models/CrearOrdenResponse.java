package com.elvador.models;

/**
 * CREAR ORDEN RESPONSE
 * Modelo de datos para recibir la respuesta al crear una orden.
 */
public class CrearOrdenResponse {

    /**
     * Absent keys keep Java defaults: success false, idOrden 0, monto 0.0, strings null.
     */
    private boolean success;
    private String mensaje;
    private int idOrden;
    private String uuid;       // UUID de la orden
    /**
     * A double, so amounts carry binary rounding; for example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double monto;      // Monto total a pagar
    private String estado;     // Estado de la orden

    public String getEstado() { return estado; }

    public int getIdOrden() { return idOrden; }

    public String getMensaje() { return mensaje; }

    public double getMonto() { return monto; }

    public String getUuid() { return uuid; }

    public boolean isSuccess() { return success; }

    public void setEstado(String estado) { this.estado = estado; }

    public void setIdOrden(int idOrden) { this.idOrden = idOrden; }

    public void setMensaje(String mensaje) { this.mensaje = mensaje; }

    public void setMonto(double monto) { this.monto = monto; }

    public void setSuccess(boolean success) { this.success = success; }

    public void setUuid(String uuid) { this.uuid = uuid; }
}
