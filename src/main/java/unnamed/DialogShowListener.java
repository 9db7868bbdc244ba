package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elvador.miconta.R;
import com.elvador.miconta.activity_clientes;

/**
 * Wires a custom dialog's buttons when it shows, chosen by kind. Kind 0, the delete confirmation:
 * "Cancelar" closes it, "Eliminar" deletes the user chosen on the clients screen and closes it.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final View view;
    public final Activity activity;
    public final int kind;

    public DialogShowListener(AlertDialog dialog, View view, Activity activity, int kind) {
        this.dialog = dialog;
        this.view = view;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onShow(DialogInterface d) {
        switch (kind) {
            case 0:
                view.findViewById(R.id.btnCancelar).setOnClickListener(v -> dialog.dismiss());
                view.findViewById(R.id.btnConfirmar).setOnClickListener(v -> {
                    dialog.dismiss();
                    ((activity_clientes) activity).eliminarSeleccionado();
                });
                break;
        }
    }
}
