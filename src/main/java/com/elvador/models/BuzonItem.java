/*
 * Models one row of a mailbox list, which is either a header or a message. The constructor used
 * fixes the type, and no setter can change it later.
 */
package com.elvador.models;

public class BuzonItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_MENSAJE = 1;

    /**
     * Only the constructors set this. TYPE_HEADER items keep mensaje null, and TYPE_MENSAJE items
     * keep titulo null and cantidad 0.
     */
    private int type;

    private String titulo;
    private int cantidad;

    private MensajeBuzon mensaje;

    // Constructor para HEADERS
    public BuzonItem(String titulo, int cantidad) {
        this.type = TYPE_HEADER;
        this.titulo = titulo;
        this.cantidad = cantidad;
    }

    // Getters
    public int getCantidad() {
        return cantidad;
    }

    public MensajeBuzon getMensaje() {
        return mensaje;
    }

    public int getTipo() {
        return type;
    }

    public String getTitulo() {
        return titulo;
    }

    public int getType() {
        return type;
    }

    // Constructor para MENSAJES
    public BuzonItem(MensajeBuzon mensaje) {
        this.type = TYPE_MENSAJE;
        this.mensaje = mensaje;
    }
}
