package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.elvador.miconta.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The app's assistant on a screen. Built, it holds the voice (ttsController and voiceEngine are one
 * object) and the summary a screen leaves for it to read aloud. load(), open() and start() put the
 * animated assistant on the screen: its timer replays the animation every few seconds, and a tap on
 * it opens the chat, where ChatSendListener answers each message with the app's local rules.
 */
public final class Assistant {
    public final Activity activity;
    public final VoiceEngine voiceEngine;
    public final TtsController ttsController;
    public final List<ChatMessage> messages = new ArrayList<>();

    public LottieAnimationView animationView;
    public Timer timer;
    public Dialog dialog;
    public EditText inputField;
    public RecyclerView chatList;
    /** The same list as chatList. */
    public RecyclerView adapterHolder;

    /** The written summary of a screen and the text its voice reads aloud (activity_estadistica). */
    public String finalSummary;
    public String finalSpeech;

    public Assistant(Activity activity) {
        this.activity = activity;
        this.voiceEngine = new VoiceEngine(activity);
        this.ttsController = voiceEngine;
    }

    public void load() {
        float density = activity.getResources().getDisplayMetrics().density;
        animationView = new LottieAnimationView(activity);
        animationView.setId(R.id.btnAsistente);
        animationView.setContentDescription(activity.getString(R.string.chat_asistente));
        animationView.setAnimation(R.raw.asistente);
        animationView.setOnClickListener(new ChatSendListener(this, 0));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (64 * density), (int) (64 * density),
                Gravity.BOTTOM | Gravity.END);
        params.setMargins(0, 0, (int) (16 * density), (int) (96 * density));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(animationView, params);

        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_chat);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputField = dialog.findViewById(R.id.edtMensaje);
        chatList = dialog.findViewById(R.id.rvChat);
        adapterHolder = chatList;
        chatList.setLayoutManager(new LinearLayoutManager(activity));
        chatList.setAdapter(new ListItemAdapter(0, messages, new ChatPresenter(this)));
        dialog.findViewById(R.id.btnEnviar).setOnClickListener(new ChatSendListener(this, 2));
        dialog.findViewById(R.id.btnCerrar).setOnClickListener(new ChatSendListener(this, 1));

        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                actualizarDatos();
            }
        }, 0, 8000);
    }

    public void open() {
        load();
    }

    public void start() {
        load();
    }

    /** A tap on the assistant: shows the chat. */
    public void handleAction() {
        dialog.show();
    }

    /**
     * Plays the assistant's animation once, on the UI thread: after a sync and on each timer tick.
     * A screen that never put the assistant on shows nothing.
     */
    public void actualizarDatos() {
        if (animationView != null) {
            activity.runOnUiThread(() -> animationView.playAnimation());
        }
    }
}
