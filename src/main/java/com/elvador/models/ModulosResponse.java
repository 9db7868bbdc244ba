/*
 * Wraps an ok flag, a message and a list of Modulo objects. The list is stored and returned as the
 * same reference, and stays null if never set.
 */
package com.elvador.models;

import java.util.List;

public class ModulosResponse {
    private boolean ok;
    private String mensaje;
    private List<Modulo> modulos;

    public String getMensaje() {
        return mensaje;
    }

    public List<Modulo> getModulos() {
        return modulos;
    }

    public boolean isOk() {
        return ok;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setModulos(List<Modulo> modulos) {
        this.modulos = modulos;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }
}
