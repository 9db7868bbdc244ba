/*
 * Runs one sync request per call on a new background thread. sincronizar reports onStart on the
 * calling thread and picks the endpoint from the module. The worker then posts the JSON through
 * SyncService, parses the reply with SyncParser and hands the outcome back on the main thread.
 */
package com.elvador.sync;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class SyncManager {

    /**
     * One SyncService, and so one HTTP client, is shared by every sync started from this manager,
     * including concurrent ones.
     */
    private final SyncService service = new SyncService();

    public void sincronizar(
            SyncModule module,
            JSONObject jsonData,
            SyncCallback callback
    ) {

        if (callback != null) {
            callback.onStart();
        }

        String endpoint;

        // A null module throws NullPointerException here, after onStart has already run. A module
        // without a case gets an empty endpoint, and the request built on it fails in the worker
        // and reaches onError.
        switch (module) {

            case RECIBOS:
                endpoint = "https://sync.example/api/sincronizar_recibos.php";
                break;

            case CONTRIBUCIONES:
                endpoint = "https://sync.example/api/sincronizar_contribuciones.php";
                break;

            case RETENCIONES:
                endpoint = "https://sync.example/api/sincronizar_retenciones.php";
                break;

            case FACTURAS:
                endpoint = "https://sync.example/api/sincronizar_facturas.php";
                break;

            case CLIENTES:
                endpoint = "https://sync.example/api/sincronizar_clientes.php";
                break;

            default:
                endpoint = "";
                break;
        }

        Thread thread = new Thread(
                () -> runSync(this, endpoint, jsonData, callback)
        );

        thread.start();
    }

    private static void runSync(
            SyncManager manager,
            String endpoint,
            JSONObject jsonData,
            SyncCallback callback
    ) {

        try {

            String response =
                    manager.service.enviar(
                            endpoint,
                            jsonData.toString()
                    );

            // parse never throws, so an unreadable reply still arrives through onSuccess with ok
            // false. Exceptions from the request itself, such as HTTP errors, empty replies,
            // network failures or a null jsonData, go to onError.
            SyncResult result =
                    SyncParser.parse(response);

            new Handler(Looper.getMainLooper()).post(
                    () -> notifySuccess(callback, result)
            );

        } catch (Exception e) {

            new Handler(Looper.getMainLooper()).post(
                    () -> notifyError(callback, e)
            );
        }
    }

    private static void notifySuccess(
            SyncCallback callback,
            SyncResult result
    ) {

        if (callback != null) {
            // onProgress is called once, with 100, just before onSuccess; the error path reports
            // no progress.
            callback.onProgress(100);
            callback.onSuccess(result);
        }
    }

    private static void notifyError(
            SyncCallback callback,
            Exception e
    ) {

        if (callback != null) {
            // The message can be null when the exception carries none.
            callback.onError(e.getMessage());
        }
    }
}
