/*
 * Binds one of three item types into the same item_alerta row; creating rows is identical for
 * every kind and only binding differs. items is a raw list whose element type must match kind:
 * ValidacionItem for 1, ITF for 2, Alerta for 0 and any other value. A mismatched list fails with
 * ClassCastException when a row is bound.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvador.miconta.R;
import com.elvador.models.ITF;
import com.elvador.models.ValidacionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows depend on kind. Kind 0 (no-argument constructor): the alerts of
 * activity_alertas, title and message with a dot coloured by level. Kind 1: the validation rows
 * of ValidacionActivity (ValidacionItem), in the same row, the dot coloured by estado. Kind 2: the
 * ITF movements of activity_consulta_itf (period, movement, bank, base and tax).
 */
public final class MovimientosAdapter extends RecyclerView.Adapter<ListItemViewHolder> {
    public final int kind;
    /**
     * Starts empty, so the list shows no rows until items is replaced; the field is public and not
     * final.
     */
    public List items = new ArrayList<>();

    public MovimientosAdapter() {
        this.kind = 0;
    }

    public MovimientosAdapter(List items, int kind) {
        this.kind = kind;
        // The list is kept by reference, so later changes to it appear after the adapter is
        // notified.
        this.items = items;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only a default branch exists, so every kind inflates item_alerta and viewType plays no
        // part.
        switch (kind) {
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alerta, parent, false);
                ListItemViewHolder holder = new ListItemViewHolder(view);
                holder.leadingIcon = view.findViewById(R.id.imgNivel);
                holder.titleText = view.findViewById(R.id.txtTitulo);
                holder.subtitleText = view.findViewById(R.id.txtMensaje);
                return holder;
            }
        }
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        switch (kind) {
            case 2: {
                ITF itf = (ITF) items.get(position);
                holder.titleText.setText(itf.getPeriodo() + " · " + itf.getMovimiento() + " (" + itf.getTipo() + ")");
                // Base and tax are joined as they are, with no rounding applied here.
                holder.subtitleText.setText(itf.getDeclarante() + "\nBase: S/ " + itf.getBase() + "   ITF: S/ " + itf.getImpuesto());
                holder.leadingIcon.setColorFilter(holder.itemView.getContext().getColor(R.color.primary));
                break;
            }
            case 1: {
                ValidacionItem item = (ValidacionItem) items.get(position);
                holder.titleText.setText(item.getTitulo());
                holder.subtitleText.setText(item.getDescripcion());
                // 0 waiting, 1 in progress, 2 done.
                int color = item.getEstado() >= 2 ? R.color.green_dark : item.getEstado() == 1 ? R.color.alerta_media : R.color.estado_espera;
                holder.leadingIcon.setColorFilter(holder.itemView.getContext().getColor(color));
                break;
            }
            default: {
                Alerta alerta = (Alerta) items.get(position);
                holder.titleText.setText(alerta.titulo);
                holder.subtitleText.setText(alerta.mensaje);
                // Example: nivel 5 gives red_dark, nivel 2 alerta_media, and 1, 0 or a negative
                // level primary.
                int color = alerta.nivel >= 3 ? R.color.red_dark : alerta.nivel == 2 ? R.color.alerta_media : R.color.primary;
                holder.leadingIcon.setColorFilter(holder.itemView.getContext().getColor(color));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
