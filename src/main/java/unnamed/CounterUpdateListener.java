package unnamed;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Shows each value of an int counter animation (0 to N) in the text view.
 */
public final class CounterUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final TextView textView;

    public CounterUpdateListener(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        textView.setText(String.valueOf((Integer) animation.getAnimatedValue()));
    }
}
