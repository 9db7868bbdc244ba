/*
 * Holds a full contributions-history reply: the query header (document, worker, RUC, user,
 * timestamp and period range) plus the list of ContribucionRetencion rows. All values are plain
 * fields behind getters and setters, with no validation or derived values.
 */
package com.elvador.models;

import java.util.ArrayList;
import java.util.List;

/**
 * MODELO: ContribucionesResponse
 * ------------------------------------------------------------
 * Representa el JSON completo que devuelve el API al consultar
 * el historial de retenciones y aportes.
 */
public class ContribucionesResponse {

    private String documento;
    private String fechaHora;

    /**
     * Starts as an empty ArrayList, so a new instance returns a non-null list until setLista
     * stores something else, including null. getLista hands back this same list, so a caller's
     * changes alter the object.
     */
    private List<ContribucionRetencion> lista = new ArrayList<>();

    private String periodoDesde;
    private String periodoHasta;

    private String ruc;
    private String trabajador;
    private String usuario;

    // GETTERS PRINCIPALES

    public String getDocumento() { return documento; }
    public String getFechaHora() { return fechaHora; }
    public List<ContribucionRetencion> getLista() { return lista; }
    public String getPeriodoDesde() { return periodoDesde; }
    public String getPeriodoHasta() { return periodoHasta; }
    public String getRuc() { return ruc; }
    public String getTrabajador() { return trabajador; }
    public String getUsuario() { return usuario; }

    // SETTERS

    public void setDocumento(String documento) { this.documento = documento; }
    public void setFechaHora(String fechaHora) { this.fechaHora = fechaHora; }
    public void setLista(List<ContribucionRetencion> lista) { this.lista = lista; }
    public void setPeriodoDesde(String periodoDesde) { this.periodoDesde = periodoDesde; }
    public void setPeriodoHasta(String periodoHasta) { this.periodoHasta = periodoHasta; }
    public void setRuc(String ruc) { this.ruc = ruc; }
    public void setTrabajador(String trabajador) { this.trabajador = trabajador; }
    public void setUsuario(String usuario) { this.usuario = usuario; }
}
