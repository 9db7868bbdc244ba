/*
 * Holds the backend's answer to a RUC lookup. Only success and mensaje have setters, so code can
 * mark a result failed and give its reason, while the company fields keep whatever the reply
 * carried.
 */
package com.elvador.models;

/**
 * The backend's SUNAT data for a RUC (empresa/buscar_ruc.php); success false carries the reason in
 * mensaje.
 */
public class EmpresaSunat {

    private boolean success;
    private String mensaje;
    private String ruc;
    private String razonSocial;
    private String direccion;
    private String estadoSunat;
    private String condicionSunat;

    /**
     * Check this before reading the company fields.
     */
    public boolean isSuccess() { return success; }

    public String getMensaje() { return mensaje; }

    public String getRuc() { return ruc; }

    public String getRazonSocial() { return razonSocial; }

    public String getDireccion() { return direccion; }

    public String getEstadoSunat() { return estadoSunat; }

    public String getCondicionSunat() { return condicionSunat; }

    public void setSuccess(boolean success) { this.success = success; }

    public void setMensaje(String mensaje) { this.mensaje = mensaje; }
}
