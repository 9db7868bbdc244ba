/*
 * A row's titulo is fixed once it is built, while descripcion and estado have setters, so a row
 * can change its text and state as its check moves on.
 */
package com.elvador.models;

/**
 * One row of the post-login validation list. estado: 0 waiting, 1 in progress, 2 done.
 */
public class ValidacionItem {

    private final String titulo;
    private String descripcion;
    private int estado;

    public ValidacionItem(String titulo, String descripcion, int estado) {
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.estado = estado;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getEstado() {
        return estado;
    }

    /**
     * Stores any int; nothing here keeps it within 0 to 2.
     */
    public void setEstado(int estado) {
        this.estado = estado;
    }
}
