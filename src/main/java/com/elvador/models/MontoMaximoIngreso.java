/*
 * Pairs a period, as text, with a double income amount that starts at 0.0. Being binary floating
 * point, summed amounts can differ slightly from exact decimal totals.
 */
package com.elvador.models;

public class MontoMaximoIngreso {

    private String periodo;

    private double montoIngreso;

    public double getMontoIngreso() {
        return montoIngreso;
    }

    public String getPeriodo() {
        return periodo;
    }

    public void setMontoIngreso(double montoIngreso) {
        this.montoIngreso = montoIngreso;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }
}
