package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.elvador.miconta.activity_asignar_modulos;
import com.elvador.models.Modulo;

import java.util.Locale;

/**
 * Search box listener, chosen by kind. Kind 0: the modules list shows only those whose name holds
 * the text, ignoring case; the full list stays in the adapter.
 */
public final class SearchWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public SearchWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (kind) {
            case 0: {
                activity_asignar_modulos activity = (activity_asignar_modulos) target;
                String texto = s.toString().trim().toLowerCase(Locale.ROOT);
                activity.modulos.clear();
                for (Modulo m : activity.adapter.modulesFull) {
                    if (m.getNombre() != null && m.getNombre().toLowerCase(Locale.ROOT).contains(texto)) activity.modulos.add(m);
                }
                activity.adapter.refresh();
                activity.actualizarContador();
                break;
            }
        }
    }
}
