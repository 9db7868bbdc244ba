/*
 * Fetches a user's work-income determination from the remote API. It wraps the user id in a JSON
 * object, posts it through SyncService, and turns the reply into a JSONObject. The reply is
 * trimmed and then checked in order for null, empty text and a leading '<' before it is parsed.
 * Each failure becomes a checked Exception with a readable message, and every step is logged at
 * error level under one tag.
 */
package com.elvador.sync;

import android.util.Log;

import org.json.JSONObject;

public class RentaTrabajoService {

    private static final String TAG = "RENTA_TRABAJO";

    /**
     * Throws instead of returning null, so callers get either a parsed object or an exception that
     * carries the reason. The request body has the single key usuario holding the id.
     */
    public JSONObject consultar(int idUsuario) throws Exception {
        Log.e(TAG, "========================================");
        Log.e(TAG, "INICIANDO CONSULTA RENTA TRABAJO");
        Log.e(TAG, "USUARIO ID = " + idUsuario);

        JSONObject json = new JSONObject();
        json.put("usuario", idUsuario);

        Log.e(TAG, "JSON ENVIADO = " + json.toString());

        SyncService sync = new SyncService();

        String respuesta = sync.enviar(
                "https://api.example/api/determinacion_renta_trabajo/obtener.php",
                json.toString()
        );

        if (respuesta == null) {
            Log.e(TAG, "RESPUESTA API = NULL");
            throw new Exception("El servidor no devolvió ninguna respuesta.");
        }

        // Trimming first means a reply of only whitespace counts as empty, and leading spaces
        // cannot hide an opening HTML tag from the check below.
        respuesta = respuesta.trim();

        Log.e(TAG, "LONGITUD RESPUESTA = " + respuesta.length());
        Log.e(TAG, "RESPUESTA API = [" + respuesta + "]");

        if (respuesta.isEmpty()) {
            Log.e(TAG, "RESPUESTA API VACÍA");
            throw new Exception("El servidor devolvió una respuesta vacía.");
        }

        if (respuesta.startsWith("<!DOCTYPE")
                || respuesta.startsWith("<html")
                || respuesta.startsWith("<HTML")
                || respuesta.startsWith("<")) {
            Log.e(TAG, "EL SERVIDOR DEVOLVIÓ HTML");
            Log.e(TAG, "RESPUESTA HTML = " + respuesta);

            throw new Exception("El servidor devolvió HTML en lugar de JSON.");
        }

        try {
            JSONObject resultado = new JSONObject(respuesta);

            Log.e(TAG, "JSON RECIBIDO CORRECTAMENTE");
            Log.e(TAG, "RESULTADO = " + resultado.toString());
            Log.e(TAG, "========================================");

            return resultado;

        } catch (Exception e) {
            Log.e(TAG, "ERROR CONVIRTIENDO RESPUESTA A JSON");
            Log.e(TAG, "RESPUESTA RECIBIDA = [" + respuesta + "]");

            throw new Exception(
                    "La respuesta del servidor no es un JSON válido: " + respuesta,
                    e
            );
        }
    }
}
