package com.elvador.sync;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.WorkScheduler;
import unnamed.WorkerRequestBuilder;
import unnamed.OneTimeRequest;
import unnamed.UserContext;
import unnamed.JobSpec;
import unnamed.TaskExecutor;
import unnamed.SerialExecutor;
import unnamed.SchedulerTask;
import unnamed.NetworkSpec;
import unnamed.RequestBuilderBase;
import unnamed.CollectionUtils;
import unnamed.JobConstraints;
import unnamed.ColorUtils;
import unnamed.PeriodicRequest;
import unnamed.OperationTracer;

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

        JobConstraints constraints = new JobConstraints(new NetworkSpec(null),
                2,
                false,
                false,
                false,
                false,
                -1L,
                -1L,
                CollectionUtils.toSet(new LinkedHashSet<>()));

        // The flex window clamps 15 minutes into the range of 5 to 15 minutes. That gives 900,000
        // ms, equal to the whole interval.
        RequestBuilderBase builder = new WorkerRequestBuilder(1, BuzonBackgroundWorker.class);

        ((JobSpec) builder.spec).intervalDuration = 15 * 60 * 1000;       // 15 minutos = 900,000 ms
        ((JobSpec) builder.spec).flexDuration = ColorUtils.clamp(
                15 * 60 * 1000,
                5 * 60 * 1000,
                15 * 60 * 1000
        );
        ((JobSpec) builder.spec).constraints = constraints;

        PeriodicRequest request = (PeriodicRequest) builder.build();

        WorkScheduler workManager = WorkScheduler.getInstance(context);

        OperationTracer workDatabase =
                (OperationTracer) workManager.configuration.tracer;

        // Built from the fixed WORK_NAME, so every call to iniciar targets the same named work.
        String workName = "enqueueUniquePeriodic_" + WORK_NAME;

        SerialExecutor executor =
                (SerialExecutor) ((TaskExecutor) workManager.taskExecutor).serialExecutor;

        // The operation runs on the scheduler's serial executor and is recorded under workName.
        UserContext.launchOperation(
                workDatabase,
                workName,
                executor,
                new SchedulerTask(2, workManager, request)
        );
    }

        // =========================
        // Ejecutar sincronización inmediata del buzón
        // =========================
        public static void ejecutarAhora(Context context) {
            // Crear request manual único
            OneTimeRequest request = (OneTimeRequest) new WorkerRequestBuilder(0, BuzonBackgroundWorker.class).build();

            // Obtener WorkManager y encolar
            WorkScheduler.getInstance(context).enqueue(request);
        }
    }
