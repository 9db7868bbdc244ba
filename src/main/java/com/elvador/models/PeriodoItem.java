package com.elvador.models;

/**
 * One month of the ITF period list: codigo is yyyyMM, descripcion the month's name and year
 * ("Enero 2025"), which is what the dropdown shows.
 */
public class PeriodoItem {

    private final String codigo;
    private final String descripcion;

    public PeriodoItem(String codigo, String descripcion) {
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

    public String getCodigo() {
        return codigo;
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
