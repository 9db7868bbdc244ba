/*
 * Shows MensajeBuzonDetalleArchivo entries as rows inflated from item_adjunto, one per list
 * element in order, each with the attachment's name and formatted size. Each row holder remembers
 * the attachment it was last bound to, so a tap passes exactly that element to the shared
 * AttachmentClickListener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvador.miconta.R;
import com.elvador.models.MensajeBuzonDetalleArchivo;

import java.util.List;

/**
 * List adapter whose rows depend on kind. Kind 1: the attachments of a mailbox message (name and
 * size); a tap hands the attachment to the AttachmentClickListener.
 */
public final class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.Row> {
    public final int kind;
    public final List<MensajeBuzonDetalleArchivo> items;
    /**
     * Receives every row tap with the bound attachment.
     */
    public final AttachmentClickListener listener;

    public AttachmentAdapter(int kind, List<MensajeBuzonDetalleArchivo> items, AttachmentClickListener listener) {
        this.kind = kind;
        this.items = items;
        this.listener = listener;
    }

    public final class Row extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set on each bind and replaced when the recycler reuses the row for another position; it
         * is null until the row is first bound.
         */
        public MensajeBuzonDetalleArchivo archivo;

        public Row(View itemView) {
            super(itemView);
            // Registered once when the row is created, not on each bind, and placed on the row's
            // root view so the whole row is tappable.
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            listener.onAttachmentClick(archivo);
        }
    }

    @Override
    public final Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adjunto, parent, false));
    }

    @Override
    public final void onBindViewHolder(Row holder, int position) {
        MensajeBuzonDetalleArchivo archivo = items.get(position);
        holder.archivo = archivo;
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.txtNombreAdjunto)).setText(archivo.getNomArchivo());
        // The attachment built from a type-3 message body has no size.
        ((TextView) v.findViewById(R.id.txtTamanoAdjunto)).setText(archivo.getTamanoArchivoFormat() != null ? archivo.getTamanoArchivoFormat() : "");
    }

    @Override
    public final int getItemCount() {
        // The count reads the list passed in, with no copy, so a caller that changes items must
        // notify the adapter afterwards.
        return items.size();
    }
}
