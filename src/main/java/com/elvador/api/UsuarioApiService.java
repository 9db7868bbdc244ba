package com.elvador.api;

import com.elvador.models.LoginUsuarioResponse;

import java.io.IOException;

import org.json.JSONException;

public class UsuarioApiService {

    private final ApiClient apiClient = new ApiClient();

    /**
     * Registers or updates the SOL user of the company and returns its ids and the plan expiry. The
     * backend refuses (ok false) a user whose company has no current plan. Errors propagate to the
     * caller.
     */
    public LoginUsuarioResponse sincronizar(
            int idEmpresa,
            String ruc,
            String usuario,
            String nombreCompleto,
            String versionApp
    ) throws IOException, JSONException {
        return apiClient.post("usuarios/sincronizar.php", LoginUsuarioResponse.class, "idEmpresa", idEmpresa, "ruc", ruc,
                "usuario", usuario, "nombre", nombreCompleto, "versionApp", versionApp);
    }
}
