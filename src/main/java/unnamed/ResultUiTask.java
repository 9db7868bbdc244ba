package unnamed;

import android.content.Intent;
import android.widget.Toast;

import com.elvador.miconta.activity_planes;
import com.elvador.miconta.login;
import com.elvador.models.EmpresaResponse;
import com.elvador.models.LoginUsuarioResponse;

/**
 * Kind 21: the backend refused the user. The refusal is shown; when the company's plan has expired
 * or was never bought, the plans screen opens in renewal mode for that company.
 */
public final class ResultUiTask implements Runnable {
    public final login loginActivity;
    public final LoginUsuarioResponse usuarioResponse;
    public final EmpresaResponse empresaResponse;
    public final int kind;

    public ResultUiTask(login loginActivity, LoginUsuarioResponse usuarioResponse, EmpresaResponse empresaResponse, int kind) {
        this.loginActivity = loginActivity;
        this.usuarioResponse = usuarioResponse;
        this.empresaResponse = empresaResponse;
        this.kind = kind;
    }

    @Override
    public final void run() {
        loginActivity.hideLoading();
        String mensaje = usuarioResponse.getMensaje();
        // A toast, because the plans screen opened below would cover a snackbar of the login screen.
        Toast.makeText(loginActivity, mensaje != null ? mensaje : "No se pudo validar el usuario.", Toast.LENGTH_LONG).show();
        String codigo = usuarioResponse.getCodigo();
        if ("PLAN_VENCIDO".equals(codigo) || "SIN_PLAN".equals(codigo)) {
            Intent intent = new Intent(loginActivity, activity_planes.class);
            intent.putExtra("MODO", "RENOVACION");
            intent.putExtra("RUC", empresaResponse.getEmpresa().getRUC());
            intent.putExtra("EMPRESA", empresaResponse.getEmpresa().getRazonSocial());
            loginActivity.startActivity(intent);
        }
    }
}
