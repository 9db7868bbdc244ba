/*
 * Pairs a file name with raw PDF bytes. The array reference is stored and returned as is, so
 * writing into it through either side changes what the other sees.
 */
package com.elvador.models;

public class PdfSunat {

    private String nombreArchivo;
    private byte[] pdf;

    public String getNombreArchivo() {
        return nombreArchivo;
    }

    public byte[] getPdf() {
        return pdf;
    }

    public void setNombreArchivo(String nombreArchivo) {
        this.nombreArchivo = nombreArchivo;
    }

    public void setPdf(byte[] pdf) {
        this.pdf = pdf;
    }
}
