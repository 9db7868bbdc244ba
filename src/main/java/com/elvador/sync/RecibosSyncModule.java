package com.elvador.sync;

import android.app.Activity;

/**
 * Módulo para sincronizar recibos de honorarios SUNAT.
 *
 * Solo notifica el inicio al callback.
 */

public class RecibosSyncModule implements ISyncModule {

    private final Activity activity;

    public RecibosSyncModule(
            Activity activity) {

        this.activity =
                activity;
    }


    @Override
    public void sincronizar(
            SyncCallback callback) {

        // A null callback is accepted; onStart is the only notification this module sends.
        if (callback != null) {

            callback.onStart();
        }
    }

}
