package unnamed;

/**
 * The FragmentHolder listener under the name its list and insets callers use; the kinds share one
 * range.
 */
public final class ClickAction extends FragmentHolder {

    public ClickAction(int kind, Object parent) {
        super(kind, parent);
    }
}
