package unnamed;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

/**
 * AppCompatActivity with the one-view insets helper its screens call.
 */
public abstract class BaseScreenActivity extends AppCompatActivity {

    /**
     * Pads the view by the system-bar insets on every insets pass.
     */
    public final void applyWindowPadding(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsListener(0));
    }
}
