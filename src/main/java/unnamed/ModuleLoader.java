package unnamed;

import com.elvador.api.ApiClient;
import com.elvador.miconta.activity_asignar_modulos;
import com.elvador.models.ApiResponseModulos;

import org.json.JSONObject;

/**
 * Background load, chosen by kind. Kind 1: every module with the user's own marked as selected
 * (modulos/listar_usuario.php), shown by ActivityTaskRunnable kind 2; a failure posts null, which
 * leaves the list as it is.
 */
public final class ModuleLoader implements Runnable {
    public final Object target;
    public final int kind;

    public ModuleLoader(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                activity_asignar_modulos activity = (activity_asignar_modulos) target;
                ApiResponseModulos response = null;
                try {
                    JSONObject json = new JSONObject();
                    json.put("idUsuario", activity.userId);
                    response = new ApiClient().post("modulos/listar_usuario.php", json, ApiResponseModulos.class);
                } catch (Exception e) {
                    android.util.Log.e("MODULOS", "Error", e);
                }
                activity.runOnUiThread(new ActivityTaskRunnable(2, activity, response));
                break;
            }
        }
    }
}
