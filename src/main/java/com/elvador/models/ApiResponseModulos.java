/*
 * Wraps a backend reply that carries a success flag, a message and a list of Modulo entries in
 * data. The getters and setters only read and write these three fields, with no checks.
 */
package com.elvador.models;

import java.util.List;

public class ApiResponseModulos {

    private boolean success;
    private String mensaje;
    private List<Modulo> data;

    public List<Modulo> getData() {
        return data;
    }

    public String getMensaje() {
        return mensaje;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(List<Modulo> data) {
        this.data = data;
    }
    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
}
