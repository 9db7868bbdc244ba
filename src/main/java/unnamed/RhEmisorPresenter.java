package unnamed;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.elvador.miconta.activity_consulta_rhemisor;

/**
 * Callbacks of the issued-receipts screen: the detail screen's result (RESULT_OK after a revert
 * searches again), the toolbar's status-bar inset (FragmentHolder's toolbar kind), and the owner
 * of the list's rows.
 */
public final class RhEmisorPresenter extends FragmentHolder implements ActivityResultCallback<ActivityResult> {
    public final activity_consulta_rhemisor activity;

    public RhEmisorPresenter(activity_consulta_rhemisor activity) {
        super(23, activity);
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) activity.startSearch();
    }
}
