/*
 * Holds one mailbox message summary as read-only data. All twenty fields are private with getters,
 * and there are no setters or constructor. Values therefore arrive only by reflection-based
 * filling, such as Gson, and otherwise stay at false, 0 or null. Dates such as fecPublica,
 * fecEnvio and fecVigencia are kept as plain text.
 */
package com.elvador.models;

public class MensajeBuzon {
    private int numPag;
    private int codMensaje;
    private int indEstado;
    /**
     * codCarpeta and numRuc are typed Object, so their getters return whatever runtime type was
     * stored. A caller must check that type before casting, and must allow for null.
     */
    private Object codCarpeta;
    private int indDesta;
    private String desAsunto;
    private String codDepen;
    private String codUsremisor;
    private String fecPublica;
    private String fecEnvio;
    private int indUrg;
    private int indAviso;
    private Object numRuc;
    private int indTipmsj;
    private String fecVigencia;
    /**
     * This count is an int, so an absent value reads as 0 rather than null. It is not tied to any
     * attachment list in this class.
     */
    private int cantidadArchAdj;
    private int indTipgen;
    private String codEtiqueta;
    private int indTexto;
    private int indMensaje;
    public int getCantidadArchAdj() {
        return cantidadArchAdj;
    }
    public Object getCodCarpeta() {
        return codCarpeta;
    }
    public String getCodDepen() {
        return codDepen;
    }
    public String getCodEtiqueta() {
        return codEtiqueta;
    }
    /**
     * codMensaje is an int here but an Object in MensajeBuzonDetalle and a String in
     * MensajeBuzonDetalleArchivo. Matching a summary to its detail or files needs an explicit
     * conversion.
     */
    public int getCodMensaje() {
        return codMensaje;
    }
    public String getCodUsremisor() {
        return codUsremisor;
    }
    public String getDesAsunto() {
        return desAsunto;
    }
    public String getFecEnvio() {
        return fecEnvio;
    }
    public String getFecPublica() {
        return fecPublica;
    }
    public String getFecVigencia() {
        return fecVigencia;
    }
    public int getIndAviso() {
        return indAviso;
    }
    public int getIndDesta() {
        return indDesta;
    }
    public int getIndEstado() {
        return indEstado;
    }
    public int getIndMensaje() {
        return indMensaje;
    }
    public int getIndTexto() {
        return indTexto;
    }
    public int getIndTipgen() {
        return indTipgen;
    }
    public int getIndTipmsj() {
        return indTipmsj;
    }
    public int getIndUrg() {
        return indUrg;
    }
    public int getNumPag() {
        return numPag;
    }
    public Object getNumRuc() {
        return numRuc;
    }
}
