package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * The assistant's voice: text-to-speech in Peruvian Spanish once the engine is ready. release()
 * stops what it is saying; the screen that owns it shuts tts down.
 */
public class TtsController implements TextToSpeech.OnInitListener {
    public final TextToSpeech tts;

    public TtsController(Context context) {
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(new Locale("es", "PE"));
        }
    }

    public void release() {
        tts.stop();
    }
}
