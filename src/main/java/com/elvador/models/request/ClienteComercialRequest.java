/*
 * Immutable request holding a company id plus a document type and number, exposed through getters
 * only.
 */
package com.elvador.models.request;

public class ClienteComercialRequest {

    private int IdEmpresa;
    private String TipoDocumento;
    private String NumeroDocumento;

    /**
     * These are the only assignments and there are no setters, so values never change after
     * construction.
     */
    public ClienteComercialRequest(
            int idEmpresa,
            String tipoDocumento,
            String numeroDocumento
    ) {

        IdEmpresa = idEmpresa;
        TipoDocumento = tipoDocumento;
        NumeroDocumento = numeroDocumento;
    }

    public int getIdEmpresa() {
        return IdEmpresa;
    }

    public String getNumeroDocumento() {
        return NumeroDocumento;
    }

    public String getTipoDocumento() {
        return TipoDocumento;
    }
}
