/*
 * Packs one user's deductible-expense summary for a year into JSON, posts it through SyncService
 * and returns the server's reply parsed as a JSON object. The payload holds usuario, anio and a
 * gastos array with one object per non-null SunatGastoResumen, in list order. A blank reply or a
 * reply that is not a JSON object makes the method throw.
 */
package com.elvador.sync;

import android.util.Log;

import com.elvador.network.SunatGastoResumen;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GastosDeduciblesService {

    private static final String TAG =
            "GASTOS_DEDUCIBLES";

    public JSONObject guardar(

            int usuarioId,

            int anio,

            List<SunatGastoResumen> lista)

            throws Exception {

        Log.e(TAG,
                "========================================");

        Log.e(TAG,
                "INICIANDO GUARDADO GASTOS DEDUCIBLES");

        Log.e(TAG,
                "USUARIO ID = "
                        + usuarioId);

        Log.e(TAG,
                "AÑO = "
                        + anio);

        // lista must be non-null because its size is read here, before the loop; this count
        // includes null entries that the loop later skips.
        Log.e(TAG,
                "RUBROS = "
                        + lista.size());

        Log.e(TAG,
                "========================================");

        // =====================================
        // JSON PRINCIPAL
        // =====================================

        JSONObject payload =
                new JSONObject();

        payload.put(
                "usuario",
                usuarioId);

        payload.put(
                "anio",
                anio);

        // =====================================
        // ARRAY
        // =====================================

        JSONArray arr =
                new JSONArray();

        // =====================================
        // RECORRER RUBROS
        // =====================================

        for (SunatGastoResumen g : lista) {

            // Skipping nulls means gastos can hold fewer objects than the RUBROS count logged
            // above.
            if (g == null) {
                continue;
            }

            JSONObject item =
                    new JSONObject();

            item.put(
                    "rubro",
                    g.getRubro());

            // Keys follow the getter names; org.json drops a key whose value is null and rejects
            // NaN or infinite numbers with a JSONException.
            item.put(
                    "montoMaximoDeducir",
                    g.getMontoMaximoDeducir());

            item.put(
                    "porcentajeDeduccion",
                    g.getPorcentajeDeduccion());

            item.put(
                    "numComprobantes",
                    g.getNumComprobantes());

            item.put(
                    "montoTotal",
                    g.getMontoTotal());

            item.put(
                    "montoTotalDeduccion",
                    g.getMontoTotalDeduccion());

            item.put(
                    "montoDeduccion",
                    g.getMontoDeduccion());

            arr.put(item);
        }

        payload.put(
                "gastos",
                arr);

        Log.e(TAG,
                "JSON ENVIADO = "
                        + payload);

        // =====================================
        // ENVIAR
        // =====================================

        SyncService service =
                new SyncService();

        String url =
                "https://sync-server.example/api/gastos_deducibles/guardar.php";

        // The reply is only logged and checked for blankness here; an error reported inside a
        // valid JSON body is left for the caller to read.
        String resp =
                service.enviar(
                        url,
                        payload.toString());

        Log.e(TAG,
                "RESPUESTA API = "
                        + resp);

        // =====================================
        // VALIDAR
        // =====================================

        if (resp == null ||
                resp.trim().isEmpty()) {

            throw new Exception(
                    "El servidor devolvió una respuesta vacía.");
        }

        // Throws a JSONException when the reply is not a JSON object, such as plain text or an
        // array.
        return new JSONObject(resp);
    }
}
