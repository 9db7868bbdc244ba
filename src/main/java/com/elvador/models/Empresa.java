/*
 * Holds a company record with its SUNAT status, contact data, plan, ids and an expiry date stored
 * as text. Every field has a getter, but only the address and the two SUNAT status fields have
 * setters. The rest can be filled only by reflection-based mapping and otherwise stay null or 0.
 */
package com.elvador.models;

/**
 * MODELO: Empresa
 * Representa los datos de la empresa que viene en el JSON.
 */
public class Empresa {

    private String RUC;
    private String RazonSocial;
    private String Direccion;
    private String EstadoSunat;
    private String CondicionSunat;
    private String Telefono;
    private String Correo;
    private String Usuario;

    private int IdPlan;
    private int IdEmpresa;
    private int IdUsuario;
    private int Estado;
    /**
     * Kept as a String, so no date parsing or comparison happens here.
     */
    private String FechaVencimiento;

    // GETTERS
    public String getCondicionSunat() { return CondicionSunat; }
    public String getCorreo() { return Correo; }
    public String getDireccion() { return Direccion; }
    public int getEstado() { return Estado; }
    public String getEstadoSunat() { return EstadoSunat; }
    public int getIdEmpresa() { return IdEmpresa; }
    public int getIdPlan() { return IdPlan; }
    public int getIdUsuario() { return IdUsuario; }
    public String getRUC() { return RUC; }
    public String getRazonSocial() { return RazonSocial; }
    public String getTelefono() { return Telefono; }
    public String getUsuario() { return Usuario; }
    public String getFechaVencimiento() { return FechaVencimiento; }

    // SETTERS
    public void setCondicionSunat(String condicionSunat) {
        CondicionSunat = condicionSunat;
    }

    public void setDireccion(String direccion) {
        Direccion = direccion;
    }

    public void setEstadoSunat(String estadoSunat) {
        EstadoSunat = estadoSunat;
    }
}
