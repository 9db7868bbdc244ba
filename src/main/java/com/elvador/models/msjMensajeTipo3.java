/*
 * Holds nine string fields describing one message, each with a getter and no setter. Values
 * therefore arrive only through reflection, such as a JSON mapper, and otherwise stay null.
 */
package com.elvador.models;

public class msjMensajeTipo3 {
    private String numruc;
    private String numero;
    private String nombre;
    private String dependencia;
    private String sistema;
    /**
     * Snake_case field names are kept as they are, and the getters follow them, as in
     * getId_archivo. fecha_deposito stays a raw string, with no date parsing.
     */
    private String id_archivo;
    private String id_anexo;
    private String fecha_deposito;
    private String cod_mensaje;

    public String getCod_mensaje() {
        return cod_mensaje;
    }

    public String getDependencia() {
        return dependencia;
    }

    public String getFecha_deposito() {
        return fecha_deposito;
    }

    public String getId_anexo() {
        return id_anexo;
    }

    public String getId_archivo() {
        return id_archivo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNumero() {
        return numero;
    }

    public String getNumruc() {
        return numruc;
    }

    public String getSistema() {
        return sistema;
    }
}
