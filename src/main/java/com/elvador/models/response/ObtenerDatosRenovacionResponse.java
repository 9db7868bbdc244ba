/*
 * Reply model for renewal data: a success flag, a message and the Empresa returned.
 */
package com.elvador.models.response;

import com.elvador.models.Empresa;

public class ObtenerDatosRenovacionResponse {

    private boolean success;

    private String mensaje;

    /**
     * No setter assigns empresa, so it stays null unless filled by reflection, such as by a JSON
     * mapper.
     */
    private Empresa empresa;

    public boolean isSuccess() {
        return success;
    }

    public String getMensaje() {
        return mensaje;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
