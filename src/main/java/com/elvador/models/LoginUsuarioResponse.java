/*
 * Reads a login reply: an ok flag, message, codigo, diasRestantes, fechaVencimiento, company and
 * user ids, and an Empresa. Only empresa has a setter. Every other field is filled only by
 * reflection, such as Gson, or keeps its default: false, 0 or null.
 */
package com.elvador.models;

public class LoginUsuarioResponse {
    private boolean ok;
    private String mensaje;
    private String codigo;
    private int diasRestantes;
    private String fechaVencimiento;
    private int idEmpresa;
    private int idUsuario;
    private Empresa empresa;

    public String getCodigo() {
        return codigo;
    }

    public int getDiasRestantes() {
        return diasRestantes;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public String getFechaVencimiento() {
        return fechaVencimiento;
    }

    public int getIdEmpresa() {
        return idEmpresa;
    }

    public int getIdUsuario() {
        return idUsuario;
    }

    public String getMensaje() {
        return mensaje;
    }

    public boolean isOk() {
        return ok;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }
}
