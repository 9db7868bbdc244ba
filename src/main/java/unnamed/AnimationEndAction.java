package unnamed;

import android.view.View;

/**
 * Kind 1: end of PdfViewerActivity.animatePress, the view grows back to full size over 80 ms.
 */
public final class AnimationEndAction implements Runnable {
    public final View target;
    public final int kind;

    public AnimationEndAction(View target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                target.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                break;
        }
    }
}
