/*
 * Holds one receipt as a mutable bean: identity and party strings, payment and status strings,
 * three flags, a set of amounts, and the PDF bytes with their file name. Every instance field is
 * read and written only through a plain getter and setter, with no checks, defaults or derived
 * values, so whatever code builds a receipt decides each value. Because it is Serializable, an
 * instance can be passed or stored whole, PDF included.
 */
package com.elvador.models;

import java.io.Serializable;

/**
 * No constructor is declared, so a new receipt starts with null strings and array, false flags,
 * and zero amounts and index.
 */
public class ReciboHonorarios implements Serializable {

    /**
     * Fixed at 1L, so Java serialization still loads streams written before a field is added or
     * removed: fields missing from the stream keep their defaults, and fields the class no longer
     * has are ignored.
     */
    private static final long serialVersionUID = 1L;

    private int indice;

    /**
     * Dates and periods are stored as plain strings too; fechaEmision and periodo are kept exactly
     * as given, with no parsing or format check here.
     */
    private String numero, tipoDocumento, descripcion, tipoIdentificacion,
            numeroIdentificacion, razonSocial, direccion, correo, moneda,
            tipoRenta, fechaEmision, formaPago, medioPago,
            estado, serie, numeroDocumento, nombrePdf, periodo;

    /**
     * These are primitive flags, so they are never null and read false until set.
     */
    private boolean gratuito, pagado, retencion;

    /**
     * Each amount is stored on its own, and no setter recomputes another. For example, calling
     * setImporte(1000) leaves rentaNeta, impuestoRenta and montoPendientePago as they were, so the
     * calling code must keep them consistent.
     */
    private double importe, comisionAFP, aporteAFP, seguroAFP,
            impuestoRenta, aporteSNP, rentaNeta, montoPendientePago;
    

    /**
     * Raw PDF content, kept beside nombrePdf. It is serialized with the rest of the object, so a
     * large file enlarges every serialized receipt.
     */
    private byte[] pdf;
    
    public double getAporteAFP() {
        return aporteAFP;
    }

    public double getAporteSNP() {
        return aporteSNP;
    }

    public double getComisionAFP() {
        return comisionAFP;
    }

    public String getCorreo() {
        return correo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getEstado() {
        return estado;
    }

    public String getFechaEmision() {
        return fechaEmision;
    }

    public String getFormaPago() {
        return formaPago;
    }

    public double getImporte() {
        return importe;
    }

    public double getImpuestoRenta() {
        return impuestoRenta;
    }

    public int getIndice() {
        return indice;
    }

    public String getMedioPago() {
        return medioPago;
    }

    public String getMoneda() {
        return moneda;
    }

    public double getMontoPendientePago() {
        return montoPendientePago;
    }

    public String getNombrePdf() {
        return nombrePdf;
    }

    public String getNumero() {
        return numero;
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public String getNumeroIdentificacion() {
        return numeroIdentificacion;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into the result changes this
     * receipt's PDF.
     */
    public byte[] getPdf() {
        return pdf;
    }

    public String getPeriodo() {
        return periodo;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public double getRentaNeta() {
        return rentaNeta;
    }

    public double getSeguroAFP() {
        return seguroAFP;
    }

    public String getSerie() {
        return serie;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public String getTipoIdentificacion() {
        return tipoIdentificacion;
    }

    public String getTipoRenta() {
        return tipoRenta;
    }

    /**
     * Boolean getters use the is-prefix, so bean-style tools see gratuito, pagado and retencion as
     * properties.
     */
    public boolean isGratuito() {
        return gratuito;
    }

    public boolean isPagado() {
        return pagado;
    }

    public boolean isRetencion() {
        return retencion;
    }

    public void setAporteAFP(double aporteAFP) {
        this.aporteAFP = aporteAFP;
    }

    public void setAporteSNP(double aporteSNP) {
        this.aporteSNP = aporteSNP;
    }

    public void setComisionAFP(double comisionAFP) {
        this.comisionAFP = comisionAFP;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setFechaEmision(String fechaEmision) {
        this.fechaEmision = fechaEmision;
    }

    public void setFormaPago(String formaPago) {
        this.formaPago = formaPago;
    }

    public void setGratuito(boolean gratuito) {
        this.gratuito = gratuito;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public void setImpuestoRenta(double impuestoRenta) {
        this.impuestoRenta = impuestoRenta;
    }

    public void setIndice(int indice) {
        this.indice = indice;
    }

    public void setMedioPago(String medioPago) {
        this.medioPago = medioPago;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public void setMontoPendientePago(double montoPendientePago) {
        this.montoPendientePago = montoPendientePago;
    }

    public void setNombrePdf(String nombrePdf) {
        this.nombrePdf = nombrePdf;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public void setNumeroIdentificacion(String numeroIdentificacion) {
        this.numeroIdentificacion = numeroIdentificacion;
    }

    public void setPagado(boolean pagado) {
        this.pagado = pagado;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show through getPdf.
     */
    public void setPdf(byte[] pdf) {
        this.pdf = pdf;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public void setRentaNeta(double rentaNeta) {
        this.rentaNeta = rentaNeta;
    }

    public void setRetencion(boolean retencion) {
        this.retencion = retencion;
    }

    public void setSeguroAFP(double seguroAFP) {
        this.seguroAFP = seguroAFP;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public void setTipoIdentificacion(String tipoIdentificacion) {
        this.tipoIdentificacion = tipoIdentificacion;
    }

    public void setTipoRenta(String tipoRenta) {
        this.tipoRenta = tipoRenta;
    }
}
