/*
 * Describes one plan with an id, a name and description, a duration in both meses and
 * diasVigencia, three double prices and two int flags. Every field has a plain getter and setter.
 */
package com.elvador.models;

public class Plan {
    private int idPlan;
    private String nombre;
    private String descripcion;
    private int meses;
    private int diasVigencia;
    private double precio;
    private double precioNormal;
    /**
     * ahorro is stored, not computed. With precioNormal 120 and precio 100 one might expect 20,
     * but the class returns whatever ahorro was set, even if it disagrees.
     */
    private double ahorro;
    /**
     * ordenVisual is only stored; nothing in this class sorts plans by it.
     */
    private int ordenVisual;
    /**
     * activo is an int rather than a boolean, so callers must compare it against a number.
     */
    private int activo;

    public int getActivo() {
        return activo;
    }

    public double getAhorro() {
        return ahorro;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public int getDiasVigencia() {
        return diasVigencia;
    }

    public int getIdPlan() {
        return idPlan;
    }

    public int getMeses() {
        return meses;
    }

    public String getNombre() {
        return nombre;
    }

    public int getOrdenVisual() {
        return ordenVisual;
    }

    public double getPrecio() {
        return precio;
    }

    public double getPrecioNormal() {
        return precioNormal;
    }

    public void setActivo(int activo) {
        this.activo = activo;
    }

    public void setAhorro(double ahorro) {
        this.ahorro = ahorro;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setDiasVigencia(int diasVigencia) {
        this.diasVigencia = diasVigencia;
    }

    public void setIdPlan(int idPlan) {
        this.idPlan = idPlan;
    }

    public void setMeses(int meses) {
        this.meses = meses;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setOrdenVisual(int ordenVisual) {
        this.ordenVisual = ordenVisual;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public void setPrecioNormal(double precioNormal) {
        this.precioNormal = precioNormal;
    }
}
