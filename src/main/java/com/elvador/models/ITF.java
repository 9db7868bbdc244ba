/*
 * Holds one ITF row as ten String fields, each with a plain getter and setter and starting null.
 * The period and the amounts base and impuesto are kept as text. Any arithmetic or date handling
 * must therefore parse them first and decide what to do with null or malformed values.
 */
package com.elvador.models;

public class ITF {

    private String tipoDocumento;
    private String ruc;
    private String declarante;
    private String periodo;
    private String codigoOperacion;
    private String movimiento;
    private String tipo;
    /**
     * Compared as text, amounts order wrongly: "100" sorts before "20". Sums likewise need base
     * and impuesto parsed into numbers first.
     */
    private String base;
    private String impuesto;
    private String contribuyente;

    public String getBase() {
        return base;
    }

    public String getCodigoOperacion() {
        return codigoOperacion;
    }

    public String getContribuyente() {
        return contribuyente;
    }

    public String getDeclarante() {
        return declarante;
    }

    public String getImpuesto() {
        return impuesto;
    }

    public String getMovimiento() {
        return movimiento;
    }

    public String getPeriodo() {
        return periodo;
    }

    public String getRuc() {
        return ruc;
    }

    public String getTipo() {
        return tipo;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setCodigoOperacion(String codigoOperacion) {
        this.codigoOperacion = codigoOperacion;
    }

    public void setContribuyente(String contribuyente) {
        this.contribuyente = contribuyente;
    }

    public void setDeclarante(String declarante) {
        this.declarante = declarante;
    }

    public void setImpuesto(String impuesto) {
        this.impuesto = impuesto;
    }

    public void setMovimiento(String movimiento) {
        this.movimiento = movimiento;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public void setRuc(String ruc) {
        this.ruc = ruc;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }
}
