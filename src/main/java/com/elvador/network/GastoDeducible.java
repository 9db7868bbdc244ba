/*
 * Serializable holder for one deductible-expense record: string identifiers and dates, five double
 * amounts, and getters and setters that store and return values unchanged. getNumeroCompleto is
 * the one derived value; it joins the trimmed series and number into a single document number.
 */
package com.elvador.network;

import java.io.Serializable;

public class GastoDeducible implements Serializable {

    /**
     * Identifier and date fields are Strings kept exactly as set; nothing here parses
     * fechaDocumento or periodoTributario.
     */
    private String id;
    private String rucEmisor;
    private String ruc;
    private String razonSocial;
    private String tipoDocumento;
    private String serieDocumento;
    private String numeroDocumento;
    private String fechaDocumento;
    private String moneda;
    private String codigoTipoDocumento;
    private String estado;

    /**
     * The amounts are doubles that default to 0.0 when never set, so an absent amount cannot be
     * told apart from a zero one.
     */
    private double montoOrigen;
    private double montoOrigenFinSoles;
    private double montoBaseDeduccion;
    private double montoDeduccion;
    private double montoMaximoDeducir;

    private String medioPago;
    private String periodoTributario;
    private String tipoProfesion;

    public String getId() {
        return id;
    }

    public String getRucEmisor() {
        return rucEmisor;
    }

    public String getRuc() {
        return ruc;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    /**
     * Returns the raw field, which may still be null or carry spaces; getNumeroCompleto gives the
     * normalized form.
     */
    public String getSerieDocumento() {
        return serieDocumento;
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public String getFechaDocumento() {
        return fechaDocumento;
    }

    public String getMoneda() {
        return moneda;
    }

    public String getCodigoTipoDocumento() {
        return codigoTipoDocumento;
    }

    public String getEstado() {
        return estado;
    }

    public double getMontoOrigen() {
        return montoOrigen;
    }

    public double getMontoOrigenFinSoles() {
        return montoOrigenFinSoles;
    }

    public double getMontoBaseDeduccion() {
        return montoBaseDeduccion;
    }

    public double getMontoDeduccion() {
        return montoDeduccion;
    }

    public double getMontoMaximoDeducir() {
        return montoMaximoDeducir;
    }

    public String getMedioPago() {
        return medioPago;
    }

    public String getPeriodoTributario() {
        return periodoTributario;
    }

    public String getTipoProfesion() {
        return tipoProfesion;
    }

    /**
     * Null parts become "" and both parts are trimmed before joining, so stray spaces never reach
     * the result.
     */
    public String getNumeroCompleto() {

        String serie =
                serieDocumento == null
                        ? ""
                        : serieDocumento.trim();

        String numero =
                numeroDocumento == null
                        ? ""
                        : numeroDocumento.trim();

        // With no series, only the number is returned: serie null and numero " 123 " give "123".
        // When both are empty the result is "".
        if (serie.isEmpty()) {
            return numero;
        }

        // With a series but no number, the series alone is returned, with no trailing hyphen.
        if (numero.isEmpty()) {
            return serie;
        }

        // When both are present they are joined with a hyphen: " E001" and "45 " give "E001-45".
        return serie + "-" + numero;
    }

    /**
     * Setters store values as given, without trimming or null checks.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setRucEmisor(String rucEmisor) {
        this.rucEmisor = rucEmisor;
    }

    public void setRuc(String ruc) {
        this.ruc = ruc;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public void setSerieDocumento(String serieDocumento) {
        this.serieDocumento = serieDocumento;
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public void setFechaDocumento(String fechaDocumento) {
        this.fechaDocumento = fechaDocumento;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public void setCodigoTipoDocumento(String codigoTipoDocumento) {
        this.codigoTipoDocumento = codigoTipoDocumento;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setMontoOrigen(double montoOrigen) {
        this.montoOrigen = montoOrigen;
    }

    public void setMontoOrigenFinSoles(double montoOrigenFinSoles) {
        this.montoOrigenFinSoles = montoOrigenFinSoles;
    }

    public void setMontoBaseDeduccion(double montoBaseDeduccion) {
        this.montoBaseDeduccion = montoBaseDeduccion;
    }

    public void setMontoDeduccion(double montoDeduccion) {
        this.montoDeduccion = montoDeduccion;
    }

    public void setMontoMaximoDeducir(double montoMaximoDeducir) {
        this.montoMaximoDeducir = montoMaximoDeducir;
    }

    public void setMedioPago(String medioPago) {
        this.medioPago = medioPago;
    }

    public void setPeriodoTributario(String periodoTributario) {
        this.periodoTributario = periodoTributario;
    }

    public void setTipoProfesion(String tipoProfesion) {
        this.tipoProfesion = tipoProfesion;
    }
}
