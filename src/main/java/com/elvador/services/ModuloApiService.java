/*
 * Lists modules for a user by posting IdUsuario through ApiClient. Any exception is swallowed and
 * yields a freshly constructed ModulosResponse, so the caller sees whatever that class holds by
 * default instead of an error.
 */
package com.elvador.services;

import com.elvador.api.ApiClient;
import com.elvador.models.ModulosResponse;

import org.json.JSONObject;

public class ModuloApiService {

    private final ApiClient api = new ApiClient();

    public ModulosResponse listar(int idUsuario) {

        try {

            JSONObject json =
                    new JSONObject();

            json.put(
                    "IdUsuario",
                    idUsuario
            );

            return api.post(
                    "listar_modulos.php",
                    json,
                    ModulosResponse.class
            );

        } catch (Exception e) {

            return new ModulosResponse();
        }
    }
}
