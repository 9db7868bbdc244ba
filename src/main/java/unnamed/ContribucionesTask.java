package unnamed;

import com.elvador.miconta.activity_consulta_contribuciones;
import com.elvador.sync.ContribucionesSyncModule;

/**
 * Background task of the contributions screen, chosen by kind. Kind 0 runs the year's
 * contributions sync (SUNAT report, then the upload to the backend); its outcome comes back
 * through ContribucionesSyncCallback.
 */
public final class ContribucionesTask implements Runnable {
    public final activity_consulta_contribuciones activity;
    public final int kind;

    public ContribucionesTask(activity_consulta_contribuciones activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ContribucionesSyncModule module = new ContribucionesSyncModule(activity);
                module.sincronizar(new ContribucionesSyncCallback(activity, module));
                break;
            }
        }
    }
}
