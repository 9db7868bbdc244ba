package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * mode 1 acts on animation end and mode 0 on repeat. Any other pairing only calls super.
 */
public final class OwnerAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final IndicatorAnimatorDelegate owner;

    public OwnerAnimatorListener( final IndicatorAnimatorDelegate owner, final int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd( final Animator animation) {
        switch (mode) {
            default: {
                super.onAnimationEnd( animation );
                return;
            }
            case 1: {
                super.onAnimationEnd( animation );
                final IndicatorAnimatorDelegate owner = this.owner;
                // State is reset before the callback runs, so the callback sees the reset state.
                owner.resetState();
                final AnimationCallback callback = owner.animationCallback;
                if (callback != null) {
                    callback.onAnimationEnd( (IndicatorDrawable) owner.drawable );
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void onAnimationRepeat( final Animator animation) {
        switch (mode) {
            default: {
                super.onAnimationRepeat( animation );
                return;
            }
            case 0: {
                super.onAnimationRepeat( animation );
                final IndicatorAnimatorDelegate owner = this.owner;
                // The colour index advances by segments.length on each repeat, modulo the colour
                // count. With 3 segments and 4 colours it goes 0, 3, 2, 1. An empty colour array
                // throws.
                owner.colorIndex = ( owner.colorIndex + IndicatorAnimatorDelegate.segments.length ) % owner.spec.colors.length;
            }
        }
    }
}
