package com.elvador.sync;

import android.util.Log;

import com.elvador.models.MontoMaximoIngreso;

import org.json.JSONObject;

/**
 * MontoMaximoIngresosService
 *
 * Consulta a la API central el monto máximo de ingresos.
 */
public class MontoMaximoIngresosService {

    private static final String TAG = "MONTO_MAXIMO_INGRESOS";

    /**
     * Consulta el monto máximo de ingresos vigente.
     *
     * @return MontoMaximoIngreso si existe o null si falla.
     */
    public MontoMaximoIngreso consultar() {

        // Every failure returns null: network errors, a non-JSON reply, or ok not true. Callers
        // cannot tell them apart except through the log.
        try {

            SyncService syncService = new SyncService();

            String url =
                    "https://sync-server.example/api/monto_maximo_ingresos/obtener.php";

            // The request body is an empty JSON object, {}.
            JSONObject request = new JSONObject();

            String response = syncService.enviar(url, request.toString());

            Log.d(TAG, "RESPUESTA = " + response);

            JSONObject json = new JSONObject(response);

            if (!json.optBoolean("ok", false)) {

                Log.e(TAG, "API ERROR = " + json.optString("mensaje", "Error desconocido"));

                return null;
            }

            MontoMaximoIngreso dto = new MontoMaximoIngreso();

            // A missing or non-numeric monto_ingreso becomes 0, indistinguishable from a real
            // zero.
            dto.setMontoIngreso(
                    json.optDouble("monto_ingreso", 0)
            );

            // opcional si API lo envía
            dto.setPeriodo(
                    json.optString("periodo", "")
            );

            return dto;

        } catch (Exception e) {

            Log.e(TAG, "ERROR CONSULTANDO API", e);

            return null;
        }
    }
}
