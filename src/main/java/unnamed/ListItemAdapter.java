package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvador.miconta.R;

import java.util.List;

/**
 * List adapter whose rows are chosen by kind; owner receives the row taps. Kind 0 is the chat of
 * the assistant (owner ChatPresenter): the user's messages on the right, the replies on the left with
 * the button of their quick action, if any. Kind 2 is the declarations list (owner
 * DeclaracionesPresenter): form and order number; a tap asks for its constancia (ClickDispatcher 4).
 */
public final class ListItemAdapter extends RecyclerView.Adapter<ListItemViewHolder> {
    public final int kind;
    public final List<?> items;
    public final Object owner;

    public ListItemAdapter(int kind, List<?> items, Object owner) {
        this.kind = kind;
        this.items = items;
        this.owner = owner;
    }

    @Override
    public int getItemViewType(int position) {
        switch (kind) {
            case 0:
                return ((ChatMessage) items.get(position)).fromUser ? R.layout.item_chat_usuario : R.layout.item_chat_bot;
            default:
                return 0;
        }
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (kind) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                ListItemViewHolder holder = new ListItemViewHolder(view);
                holder.titleText = view.findViewById(R.id.txtMensaje);
                // The action button of a reply; user rows have none.
                holder.subtitleText = view.findViewById(R.id.btnAccion);
                return holder;
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alerta, parent, false);
                ListItemViewHolder holder = new ListItemViewHolder(view);
                holder.leadingIcon = view.findViewById(R.id.imgNivel);
                holder.titleText = view.findViewById(R.id.txtTitulo);
                holder.subtitleText = view.findViewById(R.id.txtMensaje);
                return holder;
            }
            default:
                return new ListItemViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        switch (kind) {
            case 0: {
                ChatMessage message = (ChatMessage) items.get(position);
                holder.titleText.setText(message.text);
                if (!message.fromUser) {
                    if (message.action == null) {
                        holder.subtitleText.setVisibility(View.GONE);
                    } else {
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.subtitleText.setText(message.action.label);
                        holder.subtitleText.setOnClickListener(new ClickDispatcher(0, this, message));
                    }
                }
                break;
            }
            case 2: {
                ConstanciaRequest declaracion = (ConstanciaRequest) items.get(position);
                holder.titleText.setText("Formulario " + declaracion.formulario);
                holder.subtitleText.setText("N° de orden " + declaracion.numOrden + " · N° de presentación " + declaracion.numPres);
                holder.leadingIcon.setColorFilter(holder.itemView.getContext().getColor(R.color.primary));
                holder.itemView.setOnClickListener(new ClickDispatcher(4, this, declaracion));
                break;
            }
            default:
                break;
        }
    }

    /** Redraws every row after the list changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
