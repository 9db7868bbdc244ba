/*
 * Describes one module: an int id, six strings (codigo, nombre, descripcion, icono, color,
 * activity) and a seleccionado flag. The seven-argument constructor sets everything except
 * seleccionado, which starts false and changes only through setSeleccionado. No equals or hashCode
 * is defined, so two Modulo objects with the same idModulo are still distinct in lists and sets.
 */
package com.elvador.models;

public class Modulo {
    private int idModulo;
    private String codigo;
    private String nombre;
    private String descripcion;
    private String icono;
    private String color;
    /**
     * activity, icono and color are held as plain strings, and this class never checks or
     * interprets them.
     */
    private String activity;
    /**
     * This flag is part of each Modulo, so it travels with the object inside the lists of
     * ModulosResponse and GuardarModulosRequest.
     */
    private boolean seleccionado;

    public Modulo() {
    }

    public Modulo(int idModulo, String codigo, String nombre, String descripcion, String icono, String color, String activity) {
        this.idModulo = idModulo;
        this.codigo = codigo;
        this.nombre = nombre;
        this.descripcion = descripcion;
        this.icono = icono;
        this.color = color;
        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getColor() {
        return color;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getIcono() {
        return icono;
    }

    public int getIdModulo() {
        return idModulo;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setIcono(String icono) {
        this.icono = icono;
    }

    public void setIdModulo(int idModulo) {
        this.idModulo = idModulo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }
}
