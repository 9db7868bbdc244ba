/*
 * Holds one contribution or withholding row. Gson maps it from the backend's short JSON keys
 * through @SerializedName, so Java names and JSON keys differ, and renaming a key only means
 * changing its annotation. Amounts are doubles and the order number is a long. Dates, periods and
 * indicators stay as raw strings with no parsing. The class is Serializable, and every field is a
 * primitive or a String, so an instance can be written whole with Java serialization.
 */
package com.elvador.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * MODELO: ContribucionRetencion
 * ------------------------------------------------------------
 * Representa UNA contribución o retención devuelta por el API.
 *
 * Esta clase se usa dentro de la lista del JSON principal:
 *   Lista: [ {ContribucionRetencion}, {ContribucionRetencion}, ... ]
 *
 * Los nombres del backend se mapean con @SerializedName.
 */
public class ContribucionRetencion implements Serializable {

    /**
     * If mto_base_imp is missing from the JSON, Gson leaves this at its default 0.0, which reads
     * the same as a real zero amount.
     */
    @SerializedName("mto_base_imp")
    private double baseImponible;

    @SerializedName("cod_trib")
    private String codigoTributo;

    @SerializedName("empl")
    private String empleador;

    @SerializedName("fec_pres_form")
    private String fechaPresentacion;

    @SerializedName("cod_formul")
    private String formulario;

    @SerializedName("ind_exist_aseg")
    private String indicadorAsegurado;

    @SerializedName("ind_novedad")
    private String indicadorNovedad;

    @SerializedName("mto_aporta")
    private double montoAporta;

    /**
     * Held as a long, so order numbers beyond the int range, such as 3000000000, are kept whole.
     */
    @SerializedName("num_orden")
    private long numeroOrden;

    /**
     * Kept as backend text with no date parsing, so its format is whatever the API returns.
     */
    @SerializedName("per_aporta")
    private String periodo;

    @SerializedName("ruc")
    private String ruc;

    @SerializedName("tributo")
    private String tributo;

    // GETTERS

    public double getBaseImponible() { return baseImponible; }
    public String getCodigoTributo() { return codigoTributo; }
    public String getEmpleador() { return empleador; }
    public String getFechaPresentacion() { return fechaPresentacion; }
    public String getFormulario() { return formulario; }
    public String getIndicadorAsegurado() { return indicadorAsegurado; }
    public String getIndicadorNovedad() { return indicadorNovedad; }
    public double getMontoAporta() { return montoAporta; }
    public long getNumeroOrden() { return numeroOrden; }
    public String getPeriodo() { return periodo; }
    public String getRuc() { return ruc; }
    public String getTributo() { return tributo; }

    // SETTERS
    public void setBaseImponible(double baseImponible) { this.baseImponible = baseImponible; }
    public void setCodigoTributo(String codigoTributo) { this.codigoTributo = codigoTributo; }
    public void setEmpleador(String empleador) { this.empleador = empleador; }
    public void setFechaPresentacion(String fechaPresentacion) { this.fechaPresentacion = fechaPresentacion; }
    public void setFormulario(String formulario) { this.formulario = formulario; }
    public void setIndicadorAsegurado(String indicadorAsegurado) { this.indicadorAsegurado = indicadorAsegurado; }
    public void setIndicadorNovedad(String indicadorNovedad) { this.indicadorNovedad = indicadorNovedad; }
    public void setMontoAporta(double montoAporta) { this.montoAporta = montoAporta; }
    public void setNumeroOrden(long numeroOrden) { this.numeroOrden = numeroOrden; }
    public void setPeriodo(String periodo) { this.periodo = periodo; }
    public void setRuc(String ruc) { this.ruc = ruc; }
    public void setTributo(String tributo) { this.tributo = tributo; }
}
