package com.elvador.models;

/**
 * The company being registered, sent by Gson to empresa/guardar.php and empresa/actualizar.php; the
 * field names are the JSON keys.
 */
public class EmpresaRequest {

    private final String ruc;
    private final String razonSocial;
    private final String direccion;
    private final String correo;
    private final String telefono;
    private final String estadoSunat;
    private final String condicionSunat;
    private final String usuario;

    public EmpresaRequest(RegistroEmpresaSession session) {
        ruc = session.getRuc();
        razonSocial = session.getRazonSocial();
        direccion = session.getDireccion();
        correo = session.getCorreo();
        telefono = session.getTelefono();
        estadoSunat = session.getEstadoSunat();
        condicionSunat = session.getCondicionSunat();
        usuario = session.getUsuario();
    }
}
