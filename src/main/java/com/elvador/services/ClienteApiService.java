/*
 * Looks up a client by user id, document type and document number by posting a JSON body through
 * ApiClient. Failures never reach the caller as exceptions; any error becomes a response with ok
 * false, code ERROR and the exception's message.
 */
package com.elvador.services;

import com.elvador.api.ApiClient;
import com.elvador.models.response.ClienteComercialResponse;

import org.json.JSONObject;

public class ClienteApiService {

    private final ApiClient api = new ApiClient();

    public ClienteComercialResponse buscarCliente(
            int idUsuario,
            String tipoDocumento,
            String numeroDocumento
    ) {

        try {

            JSONObject json = new JSONObject();

            // Key names go out exactly as written here, with leading capitals, unlike the
            // lower-case keys used by the other services.
            json.put("IdUsuario", idUsuario);
            json.put("TipoDocumento", tipoDocumento);
            json.put("NumeroDocumento", numeroDocumento);

            return api.post(
                    "clientes_buscar.php",
                    json,
                    ClienteComercialResponse.class
            );

        } catch (Exception e) {

            ClienteComercialResponse response =
                    new ClienteComercialResponse();

            response.setOk(false);
            response.setCodigo("ERROR");
            // getMessage can be null, so callers may receive an ERROR response with no message
            // text.
            response.setMensaje(e.getMessage());

            return response;
        }
    }
}
