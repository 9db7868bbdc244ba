package com.elvador.models;

import java.util.List;

/**
 * RESPUESTA API ROLES
 * Esta clase mapea la respuesta JSON de roles.
 * Estructura: { "success": true, "mensaje": "...", "data": [ {...}, {...} ] }
 */

public class ApiResponseRoles {

    /**
     * Defaults to false when the key is missing, so a partial response reads as a failure.
     */
    private boolean success;      // Si la consulta fue exitosa
    private String mensaje;       // Mensaje devuelto por el backend
    /**
     * Null, not an empty list, when the JSON has no "data"; check before iterating.
     */
    private List<Rol> data;       // Lista de roles que contiene 'data'

    public List<Rol> getData() {
        return data;
    }

    public String getMensaje() {
        return mensaje;
    }

    public boolean isSuccess() {
        return success;
    }


    public void setData(List<Rol> data) {
        this.data = data;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
