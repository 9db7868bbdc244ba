package com.elvador.api;

import com.elvador.utils.ApiResponse;

import java.io.IOException;

import org.json.JSONException;

public class TerminosService {

    private final ApiClient apiClient = new ApiClient();

    /**
     * success is true only when the user has accepted the terms. Errors propagate to the caller.
     */
    public ApiResponse validar(int idUsuario) throws IOException, JSONException {
        return apiClient.post("terminos/validar.php", ApiResponse.class, "idUsuario", idUsuario);
    }
}
