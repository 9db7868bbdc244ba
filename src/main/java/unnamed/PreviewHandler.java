package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.elvador.miconta.activity_preview_rh;

/**
 * Callbacks of the RH preview. When the PDF viewer of the issued receipt closes, the preview
 * closes too with RESULT_OK, so the form is emptied and the receipt cannot be issued again. As
 * insets listener the toolbar takes the status-bar height as top padding.
 */
public final class PreviewHandler implements ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener {
    public final activity_preview_rh activity;

    public PreviewHandler(activity_preview_rh activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
        return insets;
    }
}
