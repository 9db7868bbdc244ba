/*
 * Chains two sync modules so that contribuciones start only after recibos report success, and
 * finalizar runs only after both succeed. An error from either module ends the chain with no
 * further calls, and start and progress events are ignored.
 */
package com.elvador.sync;

import android.app.Activity;

public class SyncOrchestrator {

    private final Activity activity;

    private final RecibosSyncModule recibosModule;
    private final ContribucionesSyncModule contribucionesModule;

    public SyncOrchestrator(Activity activity) {

        this.activity = activity;

        this.recibosModule =
                new RecibosSyncModule(activity);

        this.contribucionesModule =
                new ContribucionesSyncModule(activity);
    }

    public void sincronizacionCompleta() {

        // ======================================================
        // 1. SINCRONIZAR RECIBOS
        // ======================================================
        recibosModule.sincronizar(new SyncCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess(SyncResult result) {

                // Starting contribuciones from inside the recibos success callback is what makes
                // the two run one after the other rather than side by side.
                sincronizarContribuciones();
            }

            @Override
            public void onError(String message) {

                // importante:
                // NO continuar si recibos falla
            }
        });
    }

    private void sincronizarContribuciones() {

        // ======================================================
        // 2. SINCRONIZAR CONTRIBUCIONES
        // ======================================================
        contribucionesModule.sincronizar(new SyncCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess(SyncResult result) {

                // Reached only when both modules have succeeded, because this callback exists only
                // inside the second step.
                finalizar();
            }

            // An error from contribuciones is dropped here, so finalizar does not run for that
            // pass.
            @Override
            public void onError(String message) {
            }
        });
    }

    private void finalizar() {

        // ======================================================
        // 3. FINALIZAR SINCRONIZACIÓN COMPLETA
        // ======================================================
    }
}
