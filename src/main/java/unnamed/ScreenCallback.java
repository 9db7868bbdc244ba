package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Callback of several screens, chosen by kind. Kind 8: the PDF viewer's toolbar takes the
 * status-bar height as top padding (FragmentHolder's toolbar kind). Kind 11 (run): a module was
 * ticked, so module assignment recounts.
 */
public final class ScreenCallback implements OnApplyWindowInsetsListener, Runnable {
    public final int kind;
    public final Object target;

    public ScreenCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        switch (kind) {
            case 8:
                return new FragmentHolder(23, target).onApplyWindowInsets(v, insets);
        }
        return insets;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11:
                ((com.elvador.miconta.activity_asignar_modulos) target).actualizarContador();
                break;
        }
    }
}
