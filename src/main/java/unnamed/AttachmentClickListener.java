package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.elvador.miconta.activity_detalle_mensaje;
import com.elvador.models.MensajeBuzonDetalleArchivo;

/**
 * The mailbox message screen's helper: its toolbar's insets listener (the toolbar grows by the
 * status bar height) and the attachment rows' click, which downloads the file off the UI thread
 * (ActivityTaskRunnable kind 19, then kind 17 opens it).
 */
public final class AttachmentClickListener implements OnApplyWindowInsetsListener {
    public final activity_detalle_mensaje activity;

    public AttachmentClickListener(activity_detalle_mensaje activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
        return insets;
    }

    public final void onAttachmentClick(MensajeBuzonDetalleArchivo archivo) {
        new Thread(new ActivityTaskRunnable(19, activity, archivo)).start();
    }
}
