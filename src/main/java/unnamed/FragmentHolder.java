package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.elvador.miconta.R;

/**
 * Listener of many screens, with behaviour picked by kind; `parent` is the object the kind works
 * on. As a window-insets listener it uses the system-bar insets and hands them on unchanged.
 */
public class FragmentHolder implements OnApplyWindowInsetsListener {
    public final int kind;
    public final Object parent;

    public FragmentHolder(int kind, Object parent) {
        this.kind = kind;
        this.parent = parent;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        switch (kind) {
            case 14:
            case 17:
            case 19:
            case 23:
                // Toolbars grow by the status bar height.
                v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
                break;
            case 16: {
                // Floating back button: its top margin clears the status bar.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.topMargin = bars.top;
                v.setLayoutParams(params);
                break;
            }
            case 18:
                // PDF screens, on their root: the toolbar takes the status bar, the bottom bar the
                // navigation bar.
                v.findViewById(R.id.toolbarDeterminacionPdf).setPadding(0, bars.top, 0, 0);
                v.findViewById(R.id.layoutBottomDeterminacionPdf).setPadding(bars.left, 0, bars.right, bars.bottom);
                break;
            case 20:
                v.findViewById(R.id.toolbarGastosPdf).setPadding(0, bars.top, 0, 0);
                v.findViewById(R.id.layoutBottomGastosPdf).setPadding(bars.left, 0, bars.right, bars.bottom);
                break;
            case 22: {
                // Floating WhatsApp card: 16dp above the navigation bar.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.bottomMargin = bars.bottom + Math.round(16 * v.getResources().getDisplayMetrics().density);
                v.setLayoutParams(params);
                break;
            }
        }
        return insets;
    }
}
