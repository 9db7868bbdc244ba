package unnamed;

import com.elvador.miconta.activity_consulta_declaraciones;

/**
 * The declarations screen's helper: its toolbar's insets listener (FragmentHolder's toolbar kind:
 * the toolbar grows by the status bar height) and the owner of the list adapter, through which a
 * row reaches the screen.
 */
public final class DeclaracionesPresenter extends FragmentHolder {
    public final activity_consulta_declaraciones activity;

    public DeclaracionesPresenter(activity_consulta_declaraciones activity) {
        super(23, activity);
        this.activity = activity;
    }
}
