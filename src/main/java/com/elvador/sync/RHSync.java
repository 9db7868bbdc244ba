/*
 * Sends honorarium receipts to the sync server and reports the outcome as a SyncResult.
 * RHJsonBuilder builds the payload, the user's RUC is added, SyncService posts it and SyncParser
 * reads the reply.
 */
package com.elvador.sync;

import android.util.Log;

import com.elvador.models.ReciboHonorarios;
import com.elvador.network.SunatUsuario;

import java.util.List;

import org.json.JSONObject;

public class RHSync {

    public static SyncResult enviar(
            List<ReciboHonorarios> lista) {

        // The result is created before the try, so the catch has an object to mark as failed when
        // building, sending or parsing throws.
        SyncResult syncResult =
                new SyncResult();

        try {

            JSONObject json =
                    RHJsonBuilder.crear(lista);

            SunatUsuario usuario =
                    SunatUsuario.getInstance();

            String ruc =
                    usuario.getRuc();

            json.put(
                    "ruc",
                    ruc
            );

            SyncService service =
                    new SyncService();

            String resp =
                    service.enviar(
                            "https://sync-server.example/api/sincronizar_recibos.php",
                            json.toString()
                    );

            Log.e("RH_SYNC_SERVIDOR", resp);

            syncResult =
                    SyncParser.parse(resp);

            Log.e(

                    "RH_SYNC_RESULTADO",

                    "ok = " + syncResult.ok +
                            " | alertas = " + syncResult.alertas

            );

        } catch (Exception e) {

            // SYNC NO CRÍTICO
            syncResult.ok = false;

            // The exception message, which may be null, becomes the alert, and the method returns
            // normally instead of throwing.
            syncResult.alertas.add(
                    e.getMessage()
            );
        }

        return syncResult;
    }
}
