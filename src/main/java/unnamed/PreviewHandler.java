package unnamed;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.elvador.miconta.activity_preview_rh;

/**
 * Callbacks of the RH preview. When the PDF viewer of the issued receipt closes, the preview
 * closes too with RESULT_OK, so the form is emptied and the receipt cannot be issued again. As
 * insets listener (FragmentHolder's toolbar kind) the toolbar takes the status-bar height as top
 * padding.
 */
public final class PreviewHandler extends FragmentHolder implements ActivityResultCallback<ActivityResult> {
    public final activity_preview_rh activity;

    public PreviewHandler(activity_preview_rh activity) {
        super(23, activity);
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
