package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window-insets listener of the screens' main layouts, with the rule picked by kind. Each kind
 * uses the system-bar insets and hands the insets on unchanged.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public InsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        switch (kind) {
            case 23: {
                // Bottom card: its bottom margin clears the navigation bar.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.bottomMargin = bars.bottom;
                v.setLayoutParams(params);
                break;
            }
            case 20:
            case 24:
            case 25:
            case 27:
            case 28:
            case 29:
                // Roots whose toolbar takes the top inset itself: sides and bottom only.
                v.setPadding(bars.left, v.getPaddingTop(), bars.right, bars.bottom);
                break;
            default:
                // 26 and the base activities' helpers (kind 0): padding on all four sides.
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        }
        return insets;
    }
}
