/*
 * Serializable record for an expense flagged with an inconsistency. It holds issuer and document
 * fields, five double amounts, an expense type, and an inconsistency code with its description.
 * Accessors store and return values unchanged, except getNumeroCompleto, which trims the document
 * number.
 */
package com.elvador.network;

import java.io.Serializable;

public class GastoDeducibleObservado implements Serializable {

    /**
     * A fixed serialVersionUID keeps the serialized identity stable across recompiles; changing it
     * makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String rucEmisor;

    private String razonSocial;

    private String tipoDocumento;

    private String codigoTipoDocumento;

    private String numeroDocumento;

    private String fechaDocumento;

    private String moneda;

    /**
     * Amounts are doubles that default to 0.0, so an amount that was never set reads as zero.
     */
    private double montoOrigen;

    private double montoOrigenFin;

    private double montoOrigenFinSoles;

    private double montoBaseDeduccion;

    private double montoDeduccion;

    private String tipoGasto;

    /**
     * The code and its description are separate fields, and nothing here keeps them consistent
     * with each other.
     */
    private String codigoInconsistencia;

    private String descripcionInconsistencia;

    public String getRucEmisor() {
        return rucEmisor;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public String getCodigoTipoDocumento() {
        return codigoTipoDocumento;
    }

    /**
     * Returns the raw value, which may be null or padded; getNumeroCompleto gives the trimmed
     * form.
     */
    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    /**
     * There is no series field here, so the complete number is numeroDocumento itself, trimmed: "
     * F001-99 " gives "F001-99", and null gives "".
     */
    public String getNumeroCompleto() {
        return numeroDocumento == null
                ? ""
                : numeroDocumento.trim();
    }

    public String getFechaDocumento() {
        return fechaDocumento;
    }

    public String getMoneda() {
        return moneda;
    }

    public double getMontoOrigen() {
        return montoOrigen;
    }

    public double getMontoOrigenFin() {
        return montoOrigenFin;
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

    public String getTipoGasto() {
        return tipoGasto;
    }

    public String getCodigoInconsistencia() {
        return codigoInconsistencia;
    }

    public String getDescripcionInconsistencia() {
        return descripcionInconsistencia;
    }

    /**
     * Setters store values as given; getNumeroCompleto is the only accessor that normalizes.
     */
    public void setRucEmisor(String rucEmisor) {
        this.rucEmisor = rucEmisor;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public void setCodigoTipoDocumento(String codigoTipoDocumento) {
        this.codigoTipoDocumento = codigoTipoDocumento;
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

    public void setMontoOrigen(double montoOrigen) {
        this.montoOrigen = montoOrigen;
    }

    public void setMontoOrigenFin(double montoOrigenFin) {
        this.montoOrigenFin = montoOrigenFin;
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

    public void setTipoGasto(String tipoGasto) {
        this.tipoGasto = tipoGasto;
    }

    public void setCodigoInconsistencia(String codigoInconsistencia) {
        this.codigoInconsistencia = codigoInconsistencia;
    }

    public void setDescripcionInconsistencia(String descripcionInconsistencia) {
        this.descripcionInconsistencia = descripcionInconsistencia;
    }
}
