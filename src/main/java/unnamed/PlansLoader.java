package unnamed;

import com.elvador.miconta.activity_planes;
import com.elvador.models.PlanResponse;
import com.elvador.services.PlanService;

/**
 * Background load of a list, chosen by kind. Kind 2: the plans from PlanService, in the
 * PlanResponse shape the plans screen shows (ActivityTaskRunnable kind 26); a failure becomes a
 * response with success false and the error as its message.
 */
public final class PlansLoader implements Runnable {
    public final int kind;
    public final Object target;

    public PlansLoader(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                activity_planes activity = (activity_planes) target;
                PlanResponse response = new PlanResponse();
                try {
                    response.setPlanes(new PlanService().listarPlanes());
                    response.setSuccess(true);
                } catch (Exception e) {
                    response.setSuccess(false);
                    response.setMensaje("No se pudieron cargar los planes: " + e.getMessage());
                }
                activity.runOnUiThread(new ActivityTaskRunnable(26, activity, response));
                break;
            }
        }
    }
}
