/*
 * Pairs a year with an amount through plain accessors. A new instance starts at year 0 and amount
 * 0.
 */
package com.elvador.models;

public class Retencion4ta {

    private int anio;
    
    private double monto;

    public int getAnio() {
        return anio;
    }

    public double getMonto() {
        return monto;
    }

    public void setAnio(int anio) {
        this.anio = anio;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }
}
