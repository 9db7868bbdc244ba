package unnamed;

import android.view.View;

import com.elvador.miconta.activity_consulta_itf;

/**
 * Click listener of the ITF screen, chosen by kind. Kind 1, "Consultar": clears the last result and
 * queries the chosen starting period on its own thread (ActivityTaskRunnable 13, which answers with
 * kind 14 or 15); the button stays disabled until then.
 */
public final class ItfClickListener implements View.OnClickListener {
    public final activity_consulta_itf activity;
    public final int kind;

    public ItfClickListener(activity_consulta_itf activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 1:
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.consultarButton.setEnabled(false);
                activity.emptyView.setVisibility(View.GONE);
                activity.totalText.setVisibility(View.GONE);
                activity.itfRecycler.setAdapter(null);
                new Thread(new ActivityTaskRunnable(13, activity, activity.selectedPeriodo.getCodigo())).start();
                break;
        }
    }
}
