package com.elvador.models;

/**
 * Public fields with no accessors; values are 0 and 0.0 when not set.
 */
public class FacturacionMensual {
    public int mes;
    public double total; // Total facturado en ese mes
}
