package unnamed;

import android.view.View;

import com.elvador.miconta.activity_preview_rh;

/**
 * Buttons of the RH preview: 0 (Volver) and 2 (toolbar) go back to the form, 1 issues the
 * receipt at SUNAT on a background thread (ActivityTaskRunnable 28), behind the modal progress
 * dialog so it cannot be issued twice.
 */
public final class PreviewClickListener implements View.OnClickListener {
    public final activity_preview_rh activity;
    public final int kind;

    public PreviewClickListener(activity_preview_rh activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 1:
                activity.presenter.dialog.show();
                new Thread(new ActivityTaskRunnable(28, activity, activity.recibo)).start();
                break;
            default:
                activity.finish();
        }
    }
}
