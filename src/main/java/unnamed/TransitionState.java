/*
 * Plain holder for one view's transition data: name, captured values, view, animator, owning
 * transition and window id, all set directly by callers.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.WindowId;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public final class TransitionState {
    public String transitionName;
    public TransitionValues transitionValues;
    public View view;
    public Animator animator;
    public Transition transitionListener;
    public WindowId windowId;
}
