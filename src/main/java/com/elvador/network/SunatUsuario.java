/*
 * Holds one process-wide, in-memory record of a SUNAT user: numeric id, user name and type, ruc,
 * full name, ticket and idMenu. getInstance creates it lazily under the class lock and returns the
 * same object afterwards. Only that method is synchronized; the getters and setters are plain
 * field reads and writes. Nothing here persists or clears the values, so they last for the life of
 * the process or until a setter overwrites them, and unset fields read as null or 0.
 */
package com.elvador.network;

/**
 * ============================================================
 * SUNAT USUARIO
 * ============================================================
 *
 * FUNCIONES:
 * - Guardar datos globales SUNAT
 * - Compartir ticket/sesión SUNAT
 * - Singleton thread-safe
 */
public class SunatUsuario {

    // ============================================================
    // INSTANCIA ÚNICA
    // ============================================================

    private static SunatUsuario instance;

    // ============================================================
    // DATOS SUNAT
    // ============================================================

    private int usuarioId;

    private String usuario;
    private String tipoUsuario;

    private String ruc;
    private String nombreCompleto;

    /**
     * Stored as given, with no format check, and null is accepted.
     */
    private String ticket;
    private String idMenu;

    // ============================================================
    // CONSTRUCTOR PRIVADO
    // ============================================================

    private SunatUsuario() {
    }

    // ============================================================
    // INSTANCIA GLOBAL
    // ============================================================

    public static synchronized SunatUsuario getInstance() {

        // The first call creates the instance; every later call returns that same object.
        if (instance == null) {

            instance =
                    new SunatUsuario();
        }

        return instance;
    }

    // ============================================================
    // GETTERS
    // ============================================================

    public int getUsuarioId() {
        return usuarioId;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getTipoUsuario() {
        return tipoUsuario;
    }

    public String getRuc() {
        return ruc;
    }

    public String getNombreCompleto() {
        return nombreCompleto;
    }

    public String getTicket() {
        return ticket;
    }

    public String getIdMenu() {
        return idMenu;
    }

    // ============================================================
    // SETTERS
    // ============================================================

    public void setUsuarioId(
            int usuarioId
    ) {
        this.usuarioId = usuarioId;
    }

    public void setUsuario(
            String usuario
    ) {
        this.usuario = usuario;
    }

    public void setTipoUsuario(
            String tipoUsuario
    ) {
        this.tipoUsuario = tipoUsuario;
    }

    public void setRuc(
            String ruc
    ) {
        this.ruc = ruc;
    }

    public void setNombreCompleto(
            String nombreCompleto
    ) {
        this.nombreCompleto = nombreCompleto;
    }

    public void setTicket(
            String ticket
    ) {
        this.ticket = ticket;
    }

    public void setIdMenu(
            String idMenu
    ) {
        this.idMenu = idMenu;
    }
}
