/*
 * Holds one company-user record. Gson fills the fields from JSON using the exact key in each
 * @SerializedName, and the getters and setters read and change them. equals and hashCode compare
 * the same eleven fields that the eleven-argument constructor sets. condicionSunat, direccion,
 * estadoSunat, nombreRol and idRol are left out of both. All fields are int or String, so Java
 * serialization writes the whole object.
 */
package com.elvador.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class EmpresaUsuario implements Serializable {

    /**
     * Keys here mix capitalised spellings (IdEmpresa, RUC, RazonSocial) with lower-case ones
     * (usuario, nombres, correo). Gson matches keys case-sensitively, so each annotation must keep
     * the exact spelling used in the JSON.
     */
    @SerializedName("IdEmpresa")
    private int idEmpresa;

    @SerializedName("IdUsuario")
    private int idUsuario;

    @SerializedName("RUC")

    private String ruc;

    @SerializedName("RazonSocial")
    private String razonSocial;
    @SerializedName("usuario")
    private String usuario;

    @SerializedName("nombres")
    private String nombres;

    @SerializedName("correo")
    private String correo;

    @SerializedName("telefono")
    private String telefono;

    @SerializedName("Plan")
    private String plan;

    @SerializedName("FechaVencimiento")
    private String fechaVencimiento;

    /**
     * As an int, estado becomes 0 when the Estado key is absent, and that 0 takes part in equals
     * and hashCode.
     */
    @SerializedName("Estado")
    private int estado;
    @SerializedName("CondicionSunat")
    private String condicionSunat;

    @SerializedName("Direccion")
    private String direccion;

    @SerializedName("EstadoSunat")
    private String estadoSunat;

    @SerializedName("NombreRol")
    private String nombreRol;

    /**
     * idRol and nombreRol are filled only from JSON or through their setters; the constructor
     * leaves idRol at 0 and nombreRol null.
     */
    @SerializedName("IdRol")

    private int idRol;

    /**
     * Gson can build the object through this no-arg constructor, so fields missing from the JSON
     * keep Java defaults: null for strings and 0 for ints.
     */
    public EmpresaUsuario() {
    }

    /**
     * Sets exactly the eleven fields that equals and hashCode use; condicionSunat, direccion,
     * estadoSunat and nombreRol stay null and idRol stays 0.
     */
    public EmpresaUsuario(int idEmpresa, int idUsuario, String ruc, String razonSocial, String usuario, String nombres, String correo, String telefono, String plan, String fechaVencimiento, int estado) {
        this.idEmpresa = idEmpresa;
        this.idUsuario = idUsuario;
        this.ruc = ruc;
        this.razonSocial = razonSocial;
        this.usuario = usuario;
        this.nombres = nombres;
        this.correo = correo;
        this.telefono = telefono;
        this.plan = plan;
        this.fechaVencimiento = fechaVencimiento;
        this.estado = estado;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A null argument fails the instanceof test, so equals(null) returns false; subclasses of
        // EmpresaUsuario pass it.
        if (!(o instanceof EmpresaUsuario)) return false;
        EmpresaUsuario that = (EmpresaUsuario) o;
        // Objects.equals counts two null strings as equal. So two records with the same ids,
        // estado and eight strings compare equal even if, say, direccion or idRol differ. A field
        // added here must also go into hashCode, so that equal objects hash alike.
        return idEmpresa == that.idEmpresa && idUsuario == that.idUsuario && estado == that.estado && Objects.equals(ruc, that.ruc) && Objects.equals(razonSocial, that.razonSocial) && Objects.equals(usuario, that.usuario) && Objects.equals(nombres, that.nombres) && Objects.equals(correo, that.correo) && Objects.equals(telefono, that.telefono) && Objects.equals(plan, that.plan) && Objects.equals(fechaVencimiento, that.fechaVencimiento);
    }


    @Override
    public int hashCode() {
        // Objects.hash accepts null strings. Every hashed field has a setter, so changing one on
        // an instance already used as a HashSet member or HashMap key leaves it filed under its
        // old hash.
        return Objects.hash(idEmpresa, idUsuario, ruc, razonSocial, usuario, nombres, correo, telefono, plan, fechaVencimiento, estado);
    }

    @Override
    public String toString() {
        // The text form is only razonSocial, so toString returns null when that field was never
        // set.
        return razonSocial;
    }

    public String getCondicionSunat() {
        return condicionSunat;
    }

    public String getCorreo() {
        return correo;
    }

    public String getDireccion() {
        return direccion;
    }

    public int getEstado() {
        return estado;
    }

    public String getEstadoSunat() {
        return estadoSunat;
    }

    public String getFechaVencimiento() {
        return fechaVencimiento;
    }

    public int getIdEmpresa() {
        return idEmpresa;
    }

    public int getIdRol() {
        return idRol;
    }

    public int getIdUsuario() {
        return idUsuario;
    }

    public String getNombreRol() {
        return nombreRol;
    }

    public String getNombres() {
        return nombres;
    }

    public String getPlan() {
        return plan;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public String getRuc() {
        return ruc;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setCondicionSunat(String condicionSunat) {
        this.condicionSunat = condicionSunat;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public void setEstadoSunat(String estadoSunat) {
        this.estadoSunat = estadoSunat;
    }

    public void setFechaVencimiento(String fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public void setIdEmpresa(int idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public void setIdRol(int idRol) {
        this.idRol = idRol;
    }

    public void setIdUsuario(int idUsuario) {
        this.idUsuario = idUsuario;
    }

    public void setNombreRol(String nombreRol) {
        this.nombreRol = nombreRol;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public void setRuc(String ruc) {
        this.ruc = ruc;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
