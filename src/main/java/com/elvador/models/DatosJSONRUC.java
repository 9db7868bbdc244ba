/*
 * Maps a RUC lookup reply into a message, an error string and a list of Lista entries that carry
 * name and location ids and descriptions.
 */
package com.elvador.models;

import java.util.List;

public class DatosJSONRUC
{
    public String message;
    public String error;
    public List<Lista> lista;

    // Clases internas para cada sección:

    public static class Lista
    {
        public String apenomdenunciado;
        public String idprovincia;
        public String desdepartamento;
        public String desdistrito;
        public String iddistrito;
        public String iddepartamento;
        public String desprovincia;

    }

    /**
     * The error field above does not use this type, because it is a plain String.
     */
    public static class Error
    {
        public String codigo;
        public String descripcion;
    }
}
