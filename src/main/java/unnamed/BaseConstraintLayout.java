package unnamed;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseConstraintLayout extends ConstraintLayout implements NestedScrollCallback
{
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * The Context is handed on to ConstraintLayout, whose View constructor needs a non-null one.
     */
    protected BaseConstraintLayout(Context context) {
        super( context );
    }
}
