package unnamed;

import androidx.appcompat.app.AlertDialog;

import com.elvador.miconta.activity_preview_rh;

/**
 * Presenter of the RH preview: dialog is the progress dialog shown while the receipt is issued
 * at SUNAT (ActivityRunnable updates it, ActivityTaskRunnable 27 and 29 dismiss it). Back and
 * outside taps cannot close it. Built with (kind, label, value) it is a chat quick action instead.
 */
public final class ChatAction {
    public final AlertDialog dialog;

    /** A quick action under a chat reply: its button label and its value (EMITIR_RH, ITF, BUZON, see ClickDispatcher kind 0). */
    public String label;
    public Object value;

    public ChatAction(int kind, String label, String value) {
        this.dialog = null;
        this.label = label;
        this.value = value;
    }

    public ChatAction(activity_preview_rh activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Emitir recibo")
                .setMessage("Emitiendo recibo en SUNAT...")
                .setCancelable(false)
                .create();
    }
}
