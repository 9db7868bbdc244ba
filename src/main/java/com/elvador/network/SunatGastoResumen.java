/*
 * A plain mutable holder with a getter and setter per field; nothing is computed or checked here,
 * so each value is exactly what its setter last received.
 */
package com.elvador.network;

/**
 * One rubro of the yearly deductible-expense summary, as SunatGastosDeduciblesParser.parsearResumen
 * reads it.
 */
public class SunatGastoResumen {

    /**
     * Free text; it is not matched against the rubro codes HR, SP, AI or ES here.
     */
    private String rubro;
    private double montoMaximoDeducir;
    /**
     * Kept as given; no percent-to-fraction scaling happens here.
     */
    private double porcentajeDeduccion;
    /**
     * The only count; the other numbers are doubles.
     */
    private int numComprobantes;
    private double montoTotal;
    private double montoTotalDeduccion;
    private double montoDeduccion;

    /**
     * Leaves rubro null and every number 0 until the setters fill them, so a missing value reads
     * as 0 rather than failing.
     */
    public SunatGastoResumen() {
    }

    public String getRubro() { return rubro; }
    public void setRubro(String rubro) { this.rubro = rubro; }

    public double getMontoMaximoDeducir() { return montoMaximoDeducir; }
    public void setMontoMaximoDeducir(double montoMaximoDeducir) { this.montoMaximoDeducir = montoMaximoDeducir; }

    public double getPorcentajeDeduccion() { return porcentajeDeduccion; }
    public void setPorcentajeDeduccion(double porcentajeDeduccion) { this.porcentajeDeduccion = porcentajeDeduccion; }

    public int getNumComprobantes() { return numComprobantes; }
    public void setNumComprobantes(int numComprobantes) { this.numComprobantes = numComprobantes; }

    public double getMontoTotal() { return montoTotal; }
    public void setMontoTotal(double montoTotal) { this.montoTotal = montoTotal; }

    public double getMontoTotalDeduccion() { return montoTotalDeduccion; }
    public void setMontoTotalDeduccion(double montoTotalDeduccion) { this.montoTotalDeduccion = montoTotalDeduccion; }

    public double getMontoDeduccion() { return montoDeduccion; }
    public void setMontoDeduccion(double montoDeduccion) { this.montoDeduccion = montoDeduccion; }
}
