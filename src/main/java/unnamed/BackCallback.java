package unnamed;

import androidx.activity.OnBackPressedCallback;

import com.elvador.miconta.activity_EmitirRH;

/**
 * Back on the RH form: asks before leaving when the form has changes, else closes it.
 */
public final class BackCallback extends OnBackPressedCallback {
    public final activity_EmitirRH activity;

    public BackCallback(activity_EmitirRH activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        if (activity.hasChanges) activity.showExitDialog();
        else activity.finish();
    }
}
