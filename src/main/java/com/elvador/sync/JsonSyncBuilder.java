/*
 * Wraps a user id and receipt objects that are already built as {usuario, recibos}, copying the
 * objects into the array in list order; the list must be non-null, and JSON errors reach the
 * caller.
 */
package com.elvador.sync;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSyncBuilder {

    public static JSONObject crearRecibos(
            int usuarioId,
            List<JSONObject> recibos
    ) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("usuario", usuarioId);

        JSONArray array = new JSONArray();

        for (JSONObject recibo : recibos) {

            array.put(recibo);
        }

        json.put("recibos", array);

        return json;
    }
}
