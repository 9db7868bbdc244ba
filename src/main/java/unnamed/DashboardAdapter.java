/*
 * Binds the home grid: each Modulo becomes one item_dashboard tile. Its icon is resolved at bind
 * time from a drawable name, with a fallback image, and tinted with the module's colour when that
 * colour parses. Every bind sets a fresh ClickDispatcher, so a recycled tile opens the module it
 * now shows. A null list is replaced by an empty one, so the grid shows no tiles.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvador.miconta.R;
import com.elvador.models.Modulo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles of the home grid, one per module: icon (drawable named by the module, tinted with its
 * colour) and name. A tap opens the module's screen like a row of the module menu.
 */
public final class DashboardAdapter extends RecyclerView.Adapter<ListItemViewHolder> {
    public final Activity activity;
    public final List<Modulo> modulos;

    public DashboardAdapter(Activity activity, List<Modulo> modulos) {
        this.activity = activity;
        this.modulos = modulos == null ? new ArrayList<>() : modulos;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard, parent, false);
        ListItemViewHolder holder = new ListItemViewHolder(view);
        holder.leadingIcon = view.findViewById(R.id.imgIcono);
        holder.titleText = view.findViewById(R.id.txtNombre);
        return holder;
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        Modulo modulo = modulos.get(position);
        // getIdentifier returns 0 when no drawable has that name, and a null name is mapped to 0
        // as well; both fall back to the launcher foreground.
        int icon = modulo.getIcono() == null ? 0
                : activity.getResources().getIdentifier(modulo.getIcono(), "drawable", activity.getPackageName());
        holder.leadingIcon.setImageResource(icon != 0 ? icon : R.drawable.ic_launcher_foreground);
        try {
            // Color.parseColor throws on a null or unknown colour. Clearing the filter then
            // matters because holders are recycled and would otherwise keep the previous module's
            // tint.
            holder.leadingIcon.setColorFilter(Color.parseColor(modulo.getColor()));
        } catch (Exception e) {
            holder.leadingIcon.clearColorFilter();
        }
        holder.titleText.setText(modulo.getNombre());
        // A new listener on each bind ties the tap to the module at this position, not to the one
        // the recycled view last showed.
        holder.itemView.setOnClickListener(new ClickDispatcher(modulo, activity, null, 0));
    }

    @Override
    public int getItemCount() {
        return modulos.size();
    }
}
