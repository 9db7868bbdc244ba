/*
 * Two client-management calls over ApiClient. cambiarEstado posts user, company and state ids and
 * reports the ApiResponse success flag. listarClientes fetches a JSON array with a GET and maps it
 * to EmpresaUsuario objects. Both print the stack trace and return false or an empty list on any
 * exception, so a failure looks the same as a negative or empty result.
 */
package com.elvador.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvador.api.ApiClient;
import com.elvador.models.EmpresaUsuario;
import com.elvador.utils.ApiResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClienteService {

    private final ApiClient apiClient = new ApiClient();

    public boolean cambiarEstado(
            int idUsuario,
            int idEmpresa,
            int estado
    ) {

        try {

            JSONObject json = new JSONObject();

            json.put("idUsuario", idUsuario);
            json.put("idEmpresa", idEmpresa);
            json.put("estado", estado);

            ApiResponse response =
                    apiClient.post(
                            "clientes/cambiar_estado.php",
                            json,
                            ApiResponse.class
                    );

            // Only the success flag is kept; any message in the ApiResponse is dropped.
            return response.isSuccess();

        } catch (Exception e) {

            e.printStackTrace();

            return false;
        }
    }

    public List<EmpresaUsuario> listarClientes() {

        try {

            String response =
                    apiClient.get(
                            "clientes/listar.php"
                    );

            // The anonymous TypeToken subclass keeps the generic element type, which List.class
            // alone would lose, so Gson builds EmpresaUsuario objects rather than maps.
            Type listType =
                    new TypeToken<
                            ArrayList<EmpresaUsuario>
                            >() {
                    }.getType();

            // Gson returns null for an empty body, so callers can get null here as well as an
            // empty list from the catch.
            return new Gson()
                    .fromJson(
                            response,
                            listType
                    );

        } catch (Exception e) {

            e.printStackTrace();

            return new ArrayList<>();
        }
    }
}
