/*
 * Tests that BuzonSyncManager.ejecutarAhora enqueues a BuzonBackgroundWorker run that succeeds,
 * and that iniciar registers the unique periodic work BUZON_SUNAT_PERIODICO every 15 minutes. Runs
 * are found by the worker's class name as tag, and ids seen before the call are set aside so only
 * the new run is tracked.
 */
package com.elvador.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuzonSyncManagerTest {

    @Test
    public void runsTheMailboxWorkerNowAndSchedulesItEveryQuarterHour() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WorkManager workManager = WorkManager.getInstance(app);
        String tag = BuzonBackgroundWorker.class.getName();
        // Without this, runs left by earlier tests in the same WorkManager could be taken for the
        // new one.
        Set<UUID> before = new HashSet<>();
        for (WorkInfo earlier : workManager.getWorkInfosByTag(tag).get()) {
            before.add(earlier.getId());
        }
        BuzonSyncManager.ejecutarAhora(app);

        // With no SUNAT session the worker ends at once with success.
        WorkInfo info = null;
        // Polls up to 200 times with 50 ms pauses, about ten seconds, idling the main looper each
        // round until the new run is finished. If no new run appears, info stays null and the
        // assertion below throws.
        for (int i = 0; i < 200 && (info == null || !info.getState().isFinished()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (WorkInfo now : workManager.getWorkInfosByTag(tag).get()) {
                if (!before.contains(now.getId())) {
                    info = now;
                }
            }
            Thread.sleep(50);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());

        BuzonSyncManager.iniciar(app);
        List<WorkInfo> periodic = workManager.getWorkInfosForUniqueWork("BUZON_SUNAT_PERIODICO").get();
        assertEquals(1, periodic.size());
        assertEquals(TimeUnit.MINUTES.toMillis(15), periodic.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
    }
}
