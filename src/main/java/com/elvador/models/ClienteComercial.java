/*
 * Read-only holder for a commercial client's ids, identity document and address parts. The fields
 * are private, with no setters and no explicit constructor, so values can enter only through
 * reflection. Unset ints read 0 and strings read null.
 */
package com.elvador.models;

public class ClienteComercial {

    /**
     * The capitalised names are kept as they are, so any mapping based on field names expects keys
     * spelled exactly this way.
     */
    private String Departamento;
    private String Direccion;
    private String Distrito;
    private int IdCliente;
    private int IdEmpresa;
    private String NumeroDocumento;
    private String Provincia;
    private String RazonSocial;
    private String TipoDocumento;

    public String getDepartamento() {
        return Departamento;
    }

    public String getDireccion() {
        return Direccion;
    }

    public String getDistrito() {
        return Distrito;
    }

    public int getIdCliente() {
        return IdCliente;
    }

    public int getIdEmpresa() {
        return IdEmpresa;
    }

    public String getNumeroDocumento() {
        return NumeroDocumento;
    }

    public String getProvincia() {
        return Provincia;
    }

    public String getRazonSocial() {
        return RazonSocial;
    }

    public String getTipoDocumento() {
        return TipoDocumento;
    }
}
