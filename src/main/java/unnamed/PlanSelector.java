package unnamed;

import android.widget.TextView;

import com.elvador.models.Plan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A plan dropdown's state: the plans in the dropdown's order and the chosen one, whose price and
 * validity refresh() shows.
 */
public final class PlanSelector {
    public List<Plan> planes = new ArrayList<>();
    public Plan selectedPlan;
    public final TextView detalle;

    public PlanSelector(TextView detalle) {
        this.detalle = detalle;
    }

    public final void refresh() {
        detalle.setText(selectedPlan == null ? "" : String.format(Locale.US, "S/ %.2f - %d días", selectedPlan.getPrecio(), selectedPlan.getDiasVigencia()));
    }
}
