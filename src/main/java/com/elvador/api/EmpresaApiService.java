package com.elvador.api;

import com.elvador.models.EmpresaResponse;

import java.io.IOException;

import org.json.JSONException;

public class EmpresaApiService {

    private final ApiClient apiClient = new ApiClient();

    /**
     * Asks the backend whether the company is registered. An unknown company comes back with ok
     * false and codigo "NO_EXISTE". Errors propagate to the caller.
     */
    public EmpresaResponse validarEmpresa(String ruc) throws IOException, JSONException {
        return apiClient.post("empresa/validar.php", EmpresaResponse.class, "ruc", ruc);
    }
}
