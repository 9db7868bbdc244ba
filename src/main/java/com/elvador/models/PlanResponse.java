/*
 * Wraps a success flag, a message and a list of Plan objects. The list is stored and returned as
 * the same reference, with no sorting or filtering by activo or ordenVisual.
 */
package com.elvador.models;

import java.util.List;

public class PlanResponse {
    private boolean success;
    private String mensaje;
    private List<Plan> planes;


    public String getMensaje() {
        return mensaje;
    }

    public List<Plan> getPlanes() {
        return planes;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setPlanes(List<Plan> planes) {
        this.planes = planes;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
