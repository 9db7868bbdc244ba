package unnamed;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.elvador.miconta.activity_estadistica;
import com.elvador.models.Dashboard;
import com.elvador.network.DashboardService;
import com.elvador.network.SunatUsuario;

/**
 * Steps of activity_estadistica, chosen by kind: 0 loads the dashboard off the UI thread and posts
 * ActivityTaskRunnable kind 23; 1 reads the finished summary aloud.
 */
public final class EstadisticaTask implements Runnable {
    public final activity_estadistica activity;
    public final int kind;

    public EstadisticaTask(activity_estadistica activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            try {
                Dashboard dashboard = new DashboardService().obtener(SunatUsuario.getInstance().getRuc());
                activity.runOnUiThread(new ActivityTaskRunnable(23, activity, dashboard));
            } catch (Exception e) {
                Log.e("ESTADISTICA", "Error al obtener el dashboard", e);
            }
            return;
        }
        TextToSpeech tts = activity.voiceHelper.voiceEngine.textToSpeech;
        if (tts != null) {
            tts.speak(activity.voiceHelper.finalSpeech, TextToSpeech.QUEUE_FLUSH, null, "estadistica");
        }
    }
}
