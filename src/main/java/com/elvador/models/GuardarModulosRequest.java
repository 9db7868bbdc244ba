/*
 * Pairs a user id with a list of Modulo objects. The setter stores the caller's list reference and
 * the getter hands that same list back, so later changes to it show through.
 */
package com.elvador.models;

import java.util.List;

// Solicitar y guardar módulos
public class GuardarModulosRequest {
    private int idUsuario;
    private List<Modulo> modulos;

    public int getIdUsuario() {
        return idUsuario;
    }

    public List<Modulo> getModulos() {
        return modulos;
    }

    public void setIdUsuario(int idUsuario) {
        this.idUsuario = idUsuario;
    }

    public void setModulos(List<Modulo> modulos) {
        this.modulos = modulos;
    }
}
