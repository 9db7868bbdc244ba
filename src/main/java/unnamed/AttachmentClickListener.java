package unnamed;

import com.elvador.miconta.activity_detalle_mensaje;
import com.elvador.models.MensajeBuzonDetalleArchivo;

/**
 * The mailbox message screen's helper: its toolbar's insets listener (FragmentHolder's toolbar
 * kind: the toolbar grows by the status bar height) and the attachment rows' click, which
 * downloads the file off the UI thread (ActivityTaskRunnable kind 19, then kind 17 opens it).
 */
public final class AttachmentClickListener extends FragmentHolder {
    public final activity_detalle_mensaje activity;

    public AttachmentClickListener(activity_detalle_mensaje activity) {
        super(23, activity);
        this.activity = activity;
    }

    public final void onAttachmentClick(MensajeBuzonDetalleArchivo archivo) {
        new Thread(new ActivityTaskRunnable(19, activity, archivo)).start();
    }
}
