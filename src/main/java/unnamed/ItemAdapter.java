package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvador.miconta.R;
import com.elvador.models.Plan;

import java.util.List;
import java.util.Locale;

/**
 * List adapter of the plans screen: one card per plan (name, description, price, validity); a tap
 * hands the plan to the click action.
 */
public final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Row> {
    public final List<Plan> planes;
    public final ClickAction action;

    public ItemAdapter(Object activity, List<Plan> planes, ClickAction action) {
        this.planes = planes;
        this.action = action;
    }

    public static final class Row extends RecyclerView.ViewHolder {
        public Row(View itemView) {
            super(itemView);
        }
    }

    @Override
    public final Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan, parent, false));
    }

    @Override
    public final void onBindViewHolder(Row holder, int position) {
        Plan plan = planes.get(position);
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.txtNombrePlan)).setText(plan.getNombre());
        ((TextView) v.findViewById(R.id.txtDescripcionPlan)).setText(plan.getDescripcion());
        ((TextView) v.findViewById(R.id.txtPrecioPlan)).setText(String.format(Locale.US, "S/ %.2f", plan.getPrecio()));
        ((TextView) v.findViewById(R.id.txtVigenciaPlan)).setText(plan.getDiasVigencia() + " días");
        v.setOnClickListener(view -> action.onItem(plan));
    }

    @Override
    public final int getItemCount() {
        return planes.size();
    }
}
