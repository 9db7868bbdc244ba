package unnamed;

import android.content.Intent;
import android.view.View;

import com.elvador.miconta.ValidacionActivity;
import com.elvador.miconta.activity_principal;

/**
 * The post-login validation sequence of ValidacionActivity, one step per kind, each posting the
 * next on the activity's handler. The checks themselves were done by the sign-in; these steps
 * mark the rows 0 Empresa, 1 SUNAT, 2 Usuario, 3 Plan as done, then kind 4 opens the dashboard.
 */
public final class DelayedStartTask implements Runnable {
    public static final long PASO_MILLIS = 500;

    public final ValidacionActivity activity;
    public final int kind;

    public DelayedStartTask(ValidacionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A screen closed meanwhile ends the sequence.
        if (activity.isFinishing()) {
            return;
        }
        switch (kind) {
            case 0:
                activity.actualizarItem(activity.nombreEmpresa != null ? activity.nombreEmpresa : "Empresa registrada", 0, 2);
                siguiente(25, "Validando sesión SUNAT...", 1);
                break;
            case 1:
                activity.actualizarItem("Sesión SUNAT iniciada", 1, 2);
                siguiente(50, "Validando usuario...", 2);
                break;
            case 2:
                activity.actualizarItem("Usuario verificado", 2, 2);
                siguiente(75, "Validando plan...", 3);
                break;
            case 3:
                activity.actualizarItem("Plan vigente", 3, 2);
                activity.progresoSuperior.setProgress(100);
                activity.progresoCircular.hide();
                activity.progresoCircular.setVisibility(View.GONE);
                activity.imgEstado.setVisibility(View.VISIBLE);
                activity.txtTitulo.setText("Validación completada");
                activity.txtEstado.setText("Ingresando...");
                activity.handler.postDelayed(new DelayedStartTask(activity, 4), PASO_MILLIS);
                break;
            default:
                activity.startActivity(new Intent(activity, activity_principal.class));
                activity.finish();
        }
    }

    /**
     * Advances the bar, marks the next row in progress and schedules its step.
     */
    private void siguiente(int progreso, String estado, int paso) {
        activity.progresoSuperior.setProgress(progreso);
        activity.actualizarItem(estado, paso, 1);
        activity.txtEstado.setText(estado);
        activity.handler.postDelayed(new DelayedStartTask(activity, paso), PASO_MILLIS);
    }
}
