/*
 * Holds the full detail of one mailbox message in thirty-six fields. Only seven have getters:
 * codMensaje, listAttach, msjMensaje, sistema, url, archivoAdjunto and tieneDocumentosAnexos. No
 * field has a setter, so values arrive only by reflection-based filling. Many fields are typed
 * Object, so their runtime type depends on what was stored in them.
 */
package com.elvador.models;

import java.util.List;

public class MensajeBuzonDetalle {
    private Object codMensaje;
    private Object registroEmisor;
    private Object mailEmisor;
    private Object nombreEmisor;
    private Object codUsremisor;
    private String codUsuario;
    private String nombUsuario;
    private String codigoDepenUsuarioBean;
    private int tipoDestino;
    private Object objDestino;
    private String codDepen;
    private Object codTipnotif;
    private Object desAsunto;
    private Object fecPublica;
    private Object fecVigencia;
    private Object fecEnvio;
    private Object fecEliminado;
    /**
     * Nothing in this class ties archivoAdjunto to listAttach: a true flag does not guarantee a
     * non-empty list, and a false one does not guarantee it is empty.
     */
    private boolean archivoAdjunto;
    private Object indAlerta;
    private Object indEstado;
    private int indUrg;
    private Object indAviso;
    private String indTexto;
    private Object indTipGen;
    private Object indTipmsj;
    private int indDesta;
    private String msjMensaje;
    private Object msjAdicional;
    /**
     * Stays null when no attachment list was stored, so check for null before iterating. Each
     * element is a MensajeBuzonDetalleArchivo.
     */
    private List<MensajeBuzonDetalleArchivo> listAttach;
    private boolean updateLeido;
    private int sistema;
    private String url;
    private Object fecLectura;
    private List<Integer> countNotiMen;
    private List<String> codTipos;
    private boolean tieneDocumentosAnexos;

    public Object getCodMensaje() {
        return codMensaje;
    }

    public List<MensajeBuzonDetalleArchivo> getListAttach() {
        return listAttach;
    }

    public String getMsjMensaje() {
        return msjMensaje;
    }

    public int getSistema() {
        return sistema;
    }

    public String getUrl() {
        return url;
    }

    public boolean isArchivoAdjunto() {
        return archivoAdjunto;
    }

    public boolean isTieneDocumentosAnexos() {
        return tieneDocumentosAnexos;
    }
}
