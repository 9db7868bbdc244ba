package com.elvador.models;

/**
 * MODELO: EmpresaResponse
 * ---------------------------------------------------------
 * Representa el JSON que devuelve el Web API.
 *
 * Estructura JSON del API:
 * {
 *      "ok": true,
 *      "codigo": "...",
 *      "mensaje": "...",
 *      "empresa": { ...Empresa... }
 * }
 */
public class EmpresaResponse {

    // Indica si la consulta fue exitosa
    private boolean ok;

    // Código interno de validación
    private String codigo;

    // Mensaje enviado por el backend
    private String mensaje;

    // Objeto con todos los datos de la empresa
    private Empresa empresa;

    // GETTERS Y SETTERS

    public boolean isOk() {
        // False when the key is missing, so a response without "ok" is treated as a failure.
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    /**
     * Null when the JSON has no "empresa" object; check it before reading its fields.
     */
    public Empresa getEmpresa() {
        return empresa;
    }


    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }
}
