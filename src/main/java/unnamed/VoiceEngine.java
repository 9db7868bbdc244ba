package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * The assistant's voice as activity_estadistica names it: textToSpeech is tts and stop() is
 * release().
 */
public class VoiceEngine extends TtsController {
    public final TextToSpeech textToSpeech = tts;

    public VoiceEngine(Context context) {
        super(context);
    }

    public void stop() {
        release();
    }
}
