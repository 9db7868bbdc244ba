/*
 * Registers a device and switches its biometric flag. Each method builds a JSON body, posts it
 * through ApiClient and returns the parsed ApiResponse. Nothing is caught here: IOException and
 * JSONException from building or sending the request propagate to the caller.
 */
package com.elvador.services;

import com.elvador.api.ApiClient;
import com.elvador.models.DispositivoRequest;
import com.elvador.utils.ApiResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DispositivoService {
    private final ApiClient apiClient = new ApiClient();

    public ApiResponse registrar(DispositivoRequest dispositivo) throws IOException, JSONException {

        JSONObject json = new JSONObject();

        // Values are taken from the request as is; org.json's put with a null value removes the
        // key, so null fields are left out of the body.
        json.put("idUsuario", dispositivo.getIdUsuario());
        json.put("uuid", dispositivo.getUuid());
        json.put("nombreDispositivo", dispositivo.getNombreDispositivo());
        json.put("fabricante", dispositivo.getFabricante());
        json.put("modelo", dispositivo.getModelo());
        json.put("androidVersion", dispositivo.getAndroidVersion());
        json.put("versionApp", dispositivo.getVersionApp());

        return apiClient.post(
                "dispositivos/registrar.php",
                json,
                ApiResponse.class
        );
    }

    public ApiResponse actualizarBiometria(int idDispositivo, boolean biometriaActiva) throws IOException, JSONException {

        JSONObject json = new JSONObject();

        json.put("idDispositivo", idDispositivo);
        // The boolean travels as a number under the key estado; for example, true becomes estado 1
        // and false becomes estado 0.
        json.put("estado",
                biometriaActiva ? 1 : 0
        );

        return apiClient.post(
                "dispositivos/actualizarBiometria.php",
                json,
                ApiResponse.class
        );
    }
}
