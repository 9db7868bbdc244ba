package com.elvador.models;

import java.util.List;

public class EmpresaSunatResponse {

    // "success" (sin distinguir mayúsculas) indica consulta exitosa
    private String message;

    // mapea el array "lista"
    private List<EmpresaSunatItem> lista;

    /**
     * True only for "success" in any letter case, such as "SUCCESS"; a null message gives false,
     * not an exception.
     */
    public boolean isSuccess() {
        return "success".equalsIgnoreCase(message);
    }

    public List<EmpresaSunatItem> getLista() {
        return lista;
    }

    public String getMessage() {
        return message;
    }
}
