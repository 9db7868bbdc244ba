/*
 * Describes one file attached to a mailbox message. All eleven fields have getters, while only
 * codArchivo, codMensaje, idAnexo, indMensaje, nomArchivo and sistema have setters. The remaining
 * fields are filled only by reflection or stay null.
 */
package com.elvador.models;

public class MensajeBuzonDetalleArchivo {
    /**
     * codArchivo, cntTamarch and numId are boxed Integers and can be null. Assigning one to an int
     * unboxes it and throws NullPointerException when it is null.
     */
    private Integer codArchivo;
    private String codMensaje;
    private String nomArchivo;
    private String numEcm;
    private Integer cntTamarch;
    private Object nomAdjunto;
    private String idAnexo;
    private Integer numId;
    private String indMensaje;
    private String sistema;
    /**
     * tamanoArchivoFormat and cntTamarch are separate fields; nothing here derives the formatted
     * text from the numeric size, so the two can disagree.
     */
    private String tamanoArchivoFormat;

    public Integer getCntTamarch() {
        return cntTamarch;
    }

    public Integer getCodArchivo() {
        return codArchivo;
    }

    public String getCodMensaje() {
        return codMensaje;
    }

    public String getIdAnexo() {
        return idAnexo;
    }

    public String getIndMensaje() {
        return indMensaje;
    }

    public Object getNomAdjunto() {
        return nomAdjunto;
    }

    public String getNomArchivo() {
        return nomArchivo;
    }

    public String getNumEcm() {
        return numEcm;
    }

    public Integer getNumId() {
        return numId;
    }

    public String getSistema() {
        return sistema;
    }

    public String getTamanoArchivoFormat() {
        return tamanoArchivoFormat;
    }

    public void setCodArchivo(Integer codArchivo) {
        this.codArchivo = codArchivo;
    }

    public void setCodMensaje(String codMensaje) {
        this.codMensaje = codMensaje;
    }

    public void setIdAnexo(String idAnexo) {
        this.idAnexo = idAnexo;
    }

    public void setIndMensaje(String indMensaje) {
        this.indMensaje = indMensaje;
    }

    public void setNomArchivo(String nomArchivo) {
        this.nomArchivo = nomArchivo;
    }

    public void setSistema(String sistema) {
        this.sistema = sistema;
    }
}
