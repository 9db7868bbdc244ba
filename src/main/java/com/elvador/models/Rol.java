/*
 * Holds a role id and name. toString returns only the name, so printing or concatenating a Rol
 * shows its name, or null when no name was set.
 */
package com.elvador.models;

public class Rol {
    private int IdRol;
    private String Nombre;

    public int getIdRol() {
        return IdRol;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setIdRol(int IdRol) {
        this.IdRol = IdRol;
    }

    public void setNombre(String Nombre) {
        this.Nombre = Nombre;
    }

    @Override
    public String toString() {
        return this.Nombre;
    }

    /**
     * Static nested class whose public lowercase fields repeat the keys that RucItem maps. It uses
     * no state of the enclosing Rol.
     */
    public static class Lista {
        public String iddepartamento;
        public String desdepartamento;
        public String idprovincia;
        public String desprovincia;
        public String iddistrito;
        public String desdistrito;
        public String direstablecimiento;
        public String apenomdenunciado;
    }
}
