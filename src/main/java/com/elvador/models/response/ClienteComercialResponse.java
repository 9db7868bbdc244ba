package com.elvador.models.response;

import com.elvador.models.ClienteComercial;

/**
 * Has no setters or constructor, so every field stays false or null unless something fills it
 * reflectively.
 */
public class ClienteComercialResponse {

    private boolean ok;

    private String codigo;

    private String mensaje;

    private ClienteComercial cliente;

    public boolean isOk() {
        return ok;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public ClienteComercial getCliente() {
        return cliente;
    }
}
