/*
 * Sends a list item click to one of several screens. The kind chosen at construction picks the
 * branch, and target is cast to the matching screen or selector type. Kinds 0 to 2 store the
 * tapped item on the target and update it. Any other kind starts a fetch on the target.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.elvador.miconta.ClienteFormActivity;
import com.elvador.miconta.activity_consulta_itf;
import com.elvador.miconta.activity_gastos_deducibles;
import com.elvador.models.PeriodoItem;
import com.elvador.models.Plan;
import com.elvador.models.Rol;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ItemClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        int kind = this.kind;
        Object part = target;
        switch (kind) {
            case 0:
                ClienteFormActivity activity = (ClienteFormActivity) part;
                int initFlag = ClienteFormActivity.INIT_FLAG;
                // The role comes from the target's own roles list by position, not from the
                // adapter, so that list must be in the same order as the rows shown.
                activity.selectedRol = (Rol) activity.roles.get(position);
                break;
            case 1:
                PlanSelector planSelector = (PlanSelector) part;
                planSelector.selectedPlan = (Plan) planSelector.planes.get(position);
                // refresh runs after the assignment, so it sees the newly chosen plan.
                planSelector.refresh();
                break;
            case 2:
                activity_consulta_itf activity2 = (activity_consulta_itf) part;
                int zero = activity_consulta_itf.ZERO;
                activity2.selectedPeriodo = (PeriodoItem) adapterView.getItemAtPosition(position);
                // The final-period label shows the chosen period's code passed through
                // plusFiveMonths.
                activity2.periodoFinalText.setText("Período Final: ".concat(activity_consulta_itf.plusFiveMonths(activity2.selectedPeriodo.getCodigo())));
                break;
            default:
                activity_gastos_deducibles activity3 = (activity_gastos_deducibles) part;
                int initialFlag = activity_gastos_deducibles.INITIAL_FLAG;
                adapterView.getItemAtPosition(position).toString();
                // Every kind other than 0, 1 or 2 lands here and calls startFetch on the target.
                activity3.startFetch();
                break;
        }
    }
}
