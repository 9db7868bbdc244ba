/*
 * Holds one attachment of a mailbox message as plain fields: two message-related ids, indMensaje
 * and the file name. Each has a matching getter and setter with no validation.
 */
package com.elvador.models;

/**
 * ARCHIVO ADJUNTO
 * Representa un archivo anexo a un mensaje del buzón.
 */
public class ArchivoAdjunto {

    /**
     * The int fields default to 0 until set, so an unset id reads back as 0.
     */
    private int idArchivo;
    private int idMensaje;
    private int indMensaje;
    private String nombre;

    // --- GETTERS ---
    public int getIdArchivo() { return idArchivo; }
    public int getIdMensaje() { return idMensaje; }
    public int getIndMensaje() { return indMensaje; }
    public String getNombre() { return nombre; }

    // --- SETTERS ---
    public void setIdArchivo(int idArchivo) { this.idArchivo = idArchivo; }
    public void setIdMensaje(int idMensaje) { this.idMensaje = idMensaje; }
    public void setIndMensaje(int indMensaje) { this.indMensaje = indMensaje; }
    public void setNombre(String nombre) { this.nombre = nombre; }
}
