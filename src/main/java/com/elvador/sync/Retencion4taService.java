/*
 * Asks the fourth-category retentions API for data by posting an empty JSON object through
 * SyncService, and maps the reply's monto and anio into a Retencion4ta, with 0 when a field is
 * absent. Any failure is logged and yields null, including a reply without ok set to true or text
 * that is not JSON, so callers must treat null as no data.
 */
package com.elvador.sync;

import android.util.Log;

import com.elvador.models.Retencion4ta;

import org.json.JSONObject;

public class Retencion4taService {

    public Retencion4ta consultar() {

        try {
            SyncService sync = new SyncService();

            JSONObject body = new JSONObject();

            String respuesta = sync.enviar(
                    "https://api.example/api/retenciones_4ta/obtener.php",
                    body.toString()
            );

            Log.d("RETENCION_4TA", "RESPUESTA = " + respuesta);

            JSONObject json = new JSONObject(respuesta);

            if (!json.optBoolean("ok", false)) {
                Log.e("RETENCION_4TA",
                        "API ERROR = " + json.optString("mensaje", "Error desconocido"));
                return null;
            }

            Retencion4ta datos = new Retencion4ta();
            datos.setMonto(json.optDouble("monto", 0));
            datos.setAnio(json.optInt("anio", 0));

            return datos;

        } catch (Exception e) {
            Log.e("RETENCION_4TA", "ERROR CONSULTANDO API", e);
            return null;
        }
    }
}
