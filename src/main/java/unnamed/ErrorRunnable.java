package unnamed;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Reports a failure on the UI thread, by kind. Kind 0: the mailbox attachment could not be
 * downloaded.
 */
public final class ErrorRunnable implements Runnable {
    public final Activity activity;
    public final Exception error;
    public final int kind;

    public ErrorRunnable(Activity activity, Exception error, int kind) {
        this.activity = activity;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Log.e("SUNAT", "Error al descargar el archivo", error);
                Toast.makeText(activity, "Error al descargar el archivo: " + error.getMessage(), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
