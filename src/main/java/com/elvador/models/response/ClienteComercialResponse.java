/*
 * Holds the result of a client lookup: a success flag, a code, a message and the matched
 * ClienteComercial, all read through getters.
 */
package com.elvador.models.response;

import com.elvador.models.ClienteComercial;

/**
 * The reply of both client lookups (clientes_buscar.php and clientes_comerciales_buscar.php).
 */
public class ClienteComercialResponse {

    private boolean ok;

    private String codigo;

    private String mensaje;

    /**
     * Nothing in this class assigns cliente, so it stays null unless filled from outside, for
     * example by a reflection-based JSON mapper.
     */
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

    public void setOk(boolean ok) { this.ok = ok; }

    public void setCodigo(String codigo) { this.codigo = codigo; }

    public void setMensaje(String mensaje) { this.mensaje = mensaje; }
}
