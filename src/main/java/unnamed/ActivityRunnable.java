package unnamed;

import com.elvador.miconta.activity_preview_rh;

/**
 * Progress steps of the RH emission on the preview's dialog: 0 while SUNAT issues the receipt,
 * 1 once its PDF has arrived and is being saved.
 */
public final class ActivityRunnable implements Runnable {
    public final activity_preview_rh activity;
    public final int kind;

    public ActivityRunnable(activity_preview_rh activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.presenter.dialog.setMessage("Emitiendo recibo en SUNAT...");
                if (!activity.presenter.dialog.isShowing()) activity.presenter.dialog.show();
                break;
            case 1:
                activity.presenter.dialog.setMessage("Generando PDF...");
                break;
        }
    }
}
