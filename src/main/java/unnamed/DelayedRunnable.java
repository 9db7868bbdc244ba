package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Runnable carrying a delay in milliseconds and a repeat flag. Subclasses supply run.
 * Built with kind 26 and a context, it tells the user of activity_EmitirRH that the assistant's
 * draft filled the form.
 */
public class DelayedRunnable implements Runnable {

    public boolean repeating = false;

    public long delayMillis;

    public int kind;

    public Object target;

    public DelayedRunnable(long delay, boolean repeat) {
        this.delayMillis = delay;
        this.repeating = repeat;
    }

    public DelayedRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public DelayedRunnable(int kind, Object target) {
        this(target, kind);
    }

    @Override
    public void run() {
        if (kind == 26) {
            Toast.makeText((Context) target, "Datos completados por el asistente. Revísalos y presiona Continuar.", Toast.LENGTH_LONG).show();
            return;
        }
    }
}
