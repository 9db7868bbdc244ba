package unnamed;

/**
 * The FragmentHolder listener under the name its list and insets callers use; the kinds share one
 * range.
 */
public final class ClickAction extends FragmentHolder {

    public ClickAction(int kind, Object parent) {
        super(kind, parent);
    }

    /**
     * A list row was chosen. Kind 21: the plan goes into the registration session and the purchase
     * summary opens in the plans screen's mode.
     */
    public final void onItem(Object item) {
        switch (kind) {
            case 21: {
                com.elvador.miconta.activity_planes activity = (com.elvador.miconta.activity_planes) parent;
                com.elvador.models.RegistroEmpresaSession.getInstance().setPlan((com.elvador.models.Plan) item);
                android.content.Intent intent = new android.content.Intent(activity, com.elvador.miconta.activity_resumen_compra.class);
                intent.putExtra("MODO", activity.mode);
                activity.startActivity(intent);
                break;
            }
        }
    }
}
