package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.elvador.miconta.activity_consulta_rhemisor;

/**
 * Callbacks of the issued-receipts screen: the detail screen's result (RESULT_OK after a revert
 * searches again), the toolbar's status-bar inset, and the owner of the list's rows.
 */
public final class RhEmisorPresenter implements ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener {
    public final activity_consulta_rhemisor activity;

    public RhEmisorPresenter(activity_consulta_rhemisor activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) activity.startSearch();
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
        return insets;
    }
}
