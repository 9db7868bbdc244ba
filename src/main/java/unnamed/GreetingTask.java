package unnamed;

import android.speech.tts.TextToSpeech;

import com.elvador.miconta.activity_principal;

/**
 * Posted with a delay after the short greeting: replaces it with the full greeting (header and
 * message) and reads it aloud through the activity's voice helper. Kind 20 is the only one used.
 */
public final class GreetingTask implements Runnable {
    public final activity_principal activity;
    public final String encabezado;
    public final String descripcion;
    public final int kind;

    public GreetingTask(activity_principal activity, String encabezado, String descripcion, int kind) {
        this.activity = activity;
        this.encabezado = encabezado;
        this.descripcion = descripcion;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.txtSaludo.setText(encabezado + "\n" + descripcion);
        // The engine may not exist (no TTS on the device): then the greeting is only shown.
        TextToSpeech tts = activity.speechHelper.ttsController.tts;
        if (tts != null) {
            tts.speak(encabezado + ". " + descripcion, TextToSpeech.QUEUE_FLUSH, null, "saludo");
        }
    }
}
