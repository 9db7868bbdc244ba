package unnamed;

import android.app.Activity;

import com.elvador.sync.ContribucionesSyncModule;
import com.elvador.sync.SyncCallback;
import com.elvador.sync.SyncResult;

/**
 * The contributions screen's sync callback. Success lists the module's last read (ActivityTaskRunnable
 * 8, with the totals); an error is shown by kind 9. Both arrive on the UI thread; start and
 * progress change nothing, the screen's progress bar runs until one of them.
 */
public final class ContribucionesSyncCallback implements SyncCallback {
    public final Activity activity;
    public final ContribucionesSyncModule module;

    public ContribucionesSyncCallback(Activity activity, ContribucionesSyncModule module) {
        this.activity = activity;
        this.module = module;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onProgress(int percent) {
    }

    @Override
    public final void onSuccess(SyncResult result) {
        new ActivityTaskRunnable(8, this, module.getUltimaLista()).run();
    }

    @Override
    public final void onError(String message) {
        new ActivityTaskRunnable(9, this, message).run();
    }
}
