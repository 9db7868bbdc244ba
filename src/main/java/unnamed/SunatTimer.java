package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvador.network.SunatSession;

/**
 * Process-wide 15-minute countdown of the SUNAT session. When it runs out, the session expires
 * and the user is sent back to login. The countdown runs on the main looper.
 */
public final class SunatTimer implements Runnable {

    public static final long DURACION_MILLIS = 15 * 60 * 1000L;

    private static SunatTimer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SunatTimer() {
    }

    public static synchronized SunatTimer getInstance() {
        if (instance == null) {
            instance = new SunatTimer();
        }
        return instance;
    }

    /**
     * Starts the countdown again from 15 minutes, dropping any running one.
     */
    public void start() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, DURACION_MILLIS);
    }

    @Override
    public void run() {
        Log.e("SUNAT_TIMER", "TEMPORIZADOR SUNAT TERMINADO");
        SunatSession.getInstance().expirarSesionPorTiempo();
    }
}
