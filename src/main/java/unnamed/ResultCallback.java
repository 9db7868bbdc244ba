package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.elvador.miconta.activity_EmitirRH;

/**
 * Callbacks of the RH form. RESULT_OK from the preview means the receipt was issued, so the form
 * gets the "limpiarFormulario" intent that empties it in onNewIntent. As insets listener
 * (FragmentHolder's toolbar kind) the toolbar takes the status-bar height as top padding.
 */
public final class ResultCallback extends FragmentHolder implements ActivityResultCallback<ActivityResult> {
    public final activity_EmitirRH activity;

    public ResultCallback(activity_EmitirRH activity) {
        super(23, activity);
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) return;
        Intent intent = new Intent(activity, activity_EmitirRH.class);
        intent.putExtra("limpiarFormulario", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
