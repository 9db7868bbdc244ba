package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseConstraintLayout extends ConstraintLayout implements NestedScrollCallback
{
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * The layout gets a null Context, so nothing here may use getContext().
     */
    protected BaseConstraintLayout() {
        super( null );
    }
}
