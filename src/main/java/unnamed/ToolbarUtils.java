package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elvador.miconta.R;
import com.elvador.models.ModulosResponse;
import com.elvador.security.SessionManager;
import com.elvador.services.ModuloApiService;

/**
 * The module menu of the toolbar's menu button, and the dp conversion its rows use.
 */
public final class ToolbarUtils {

    private ToolbarUtils() {
    }

    public static int dpToPx(Activity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the popup under the anchor at once, then lists the signed-in user's modules on a
     * worker thread; MultiTaskRunnable kind 0 fills the rows on the UI thread.
     */
    public static void showModuleMenu(Activity activity, View anchor) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_modulos, null);
        LinearLayout layout = content.findViewById(R.id.layoutModulos);
        PopupWindow popupWindow = new PopupWindow(content, dpToPx(activity, 260), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setElevation(dpToPx(activity, 8));
        popupWindow.showAsDropDown(anchor);
        new Thread(() -> {
            ModulosResponse response = new ModuloApiService().listar(new SessionManager(activity).getIdUsuario());
            activity.runOnUiThread(new MultiTaskRunnable(response, activity, layout, popupWindow, 0));
        }).start();
    }
}
