package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.WindowId;

/**
 * Plain holder of per-view transition data. All fields are public, mutable and unset here.
 */
public final class TransitionState {
    public String transitionName;
    public CapturedValues transitionValues;
    public View view;
    public Animator animator;
    public TransitionCallback transitionListener;
    public WindowId windowId;
}
