package com.elvador.sync;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Schedules BuzonBackgroundWorker, both periodically and on demand.
 */
public class BuzonSyncManager {

    private static final String TAG = "BUZON_MANAGER";
    private static final String WORK_NAME = "BUZON_SUNAT_PERIODICO";

    // =========================
    // Iniciar sincronización automática periódica de buzón
    // =========================
    public static void iniciar(Context context) {

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // 15 minutes, the shortest interval allowed; the flex window defaults to the whole interval.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                BuzonBackgroundWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();

        // Enqueued under the fixed WORK_NAME, so every call to iniciar targets the same named work.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request);
    }

        // =========================
        // Ejecutar sincronización inmediata del buzón
        // =========================
        public static void ejecutarAhora(Context context) {
            // Crear request manual único
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BuzonBackgroundWorker.class).build();

            // Obtener WorkManager y encolar
            WorkManager.getInstance(context).enqueue(request);
        }
    }
