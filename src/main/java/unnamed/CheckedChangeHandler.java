package unnamed;

import android.widget.CompoundButton;

import com.elvador.miconta.activity_asignar_modulos;
import com.elvador.models.Modulo;

/**
 * Check box listener, chosen by kind. Kind 1: "Todos" selects or clears every module shown.
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public CheckedChangeHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 1: {
                activity_asignar_modulos activity = (activity_asignar_modulos) target;
                // Only the screen's modulos list is walked, so modules outside it keep their
                // selection.
                for (Modulo m : activity.modulos) m.setSeleccionado(isChecked);
                activity.adapter.refresh();
                activity.actualizarContador();
                break;
            }
        }
    }
}
