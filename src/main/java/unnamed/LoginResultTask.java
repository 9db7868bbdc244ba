package unnamed;

import com.google.android.material.snackbar.Snackbar;
import com.elvador.miconta.login;
import com.elvador.models.EmpresaResponse;

/**
 * Failures of the sign-in, chosen by kind: 11 the backend refused the company (result is its
 * EmpresaResponse), any other value an exception (result is the Exception).
 */
public final class LoginResultTask implements Runnable {
    public final login loginActivity;
    public final Object result;
    public final int kind;

    public LoginResultTask(login loginActivity, Object result, int kind) {
        this.loginActivity = loginActivity;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        loginActivity.hideLoading();
        String mensaje;
        switch (kind) {
            case 11:
                mensaje = ((EmpresaResponse) result).getMensaje();
                // A null message falls back to fixed text.
                if (mensaje == null) {
                    mensaje = "No se pudo validar la empresa.";
                }
                break;
            default:
                mensaje = "Error al iniciar sesión: " + ((Exception) result).getMessage();
        }
        Snackbar.make(loginActivity.findViewById(android.R.id.content), mensaje, Snackbar.LENGTH_LONG).show();
    }
}
