package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.elvador.miconta.activity_consulta_declaraciones;

/**
 * The declarations screen's helper: its toolbar's insets listener (the toolbar grows by the status
 * bar height) and the owner of the list adapter, through which a row reaches the screen.
 */
public final class DeclaracionesPresenter implements OnApplyWindowInsetsListener {
    public final activity_consulta_declaraciones activity;

    public DeclaracionesPresenter(activity_consulta_declaraciones activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
        return insets;
    }
}
