/*
 * Groups five filter values as Strings: accion, ejercicio, ejerciciofin, numdocdec and tipdocdec,
 * each with a plain getter and setter. Nothing checks formats, and nothing checks that ejercicio
 * comes before ejerciciofin. Any value never set stays null.
 */
package com.elvador.models;

public class FiltroITF {
    private String accion;
    private String ejercicio;
    private String ejerciciofin;
    private String numdocdec;
    private String tipdocdec;

    public String getAccion() {
        return accion;
    }

    public String getEjercicio() {
        return ejercicio;
    }

    public String getEjerciciofin() {
        return ejerciciofin;
    }

    public String getNumdocdec() {
        return numdocdec;
    }

    public String getTipdocdec() {
        return tipdocdec;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

    public void setEjercicio(String ejercicio) {
        this.ejercicio = ejercicio;
    }

    public void setEjerciciofin(String ejerciciofin) {
        this.ejerciciofin = ejerciciofin;
    }

    public void setNumdocdec(String numdocdec) {
        this.numdocdec = numdocdec;
    }

    public void setTipdocdec(String tipdocdec) {
        this.tipdocdec = tipdocdec;
    }
}
