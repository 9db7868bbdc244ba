package unnamed;

import android.content.Intent;

import com.elvador.device.DeviceManager;
import com.elvador.miconta.ValidacionActivity;
import com.elvador.miconta.login;
import com.elvador.models.LoginUsuarioResponse;
import com.elvador.network.SunatUsuario;
import com.elvador.security.SessionManager;
import com.elvador.utils.ApiResponse;

/**
 * Kind 2: the last step of a successful sign-in. The session is already saved and the terms are
 * accepted; the plan expiry and the backend's user id are kept and ValidacionActivity takes over
 * from the login screen.
 */
public final class SessionUiTask implements Runnable {
    public final login loginActivity;
    public final ApiResponse terminos;
    public final SessionManager sessionManager;
    public final LoginUsuarioResponse usuarioResponse;
    public final String ruc;
    public final DeviceManager deviceManager;
    public final int kind;

    public SessionUiTask(login loginActivity, ApiResponse terminos, SessionManager sessionManager,
                         LoginUsuarioResponse usuarioResponse, String ruc, DeviceManager deviceManager, int kind) {
        this.loginActivity = loginActivity;
        this.terminos = terminos;
        this.sessionManager = sessionManager;
        this.usuarioResponse = usuarioResponse;
        this.ruc = ruc;
        this.deviceManager = deviceManager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        loginActivity.hideLoading();
        sessionManager.guardarFechaVencimiento(usuarioResponse.getFechaVencimiento());
        // The backend's user id, which the receipt sync sends as "usuario".
        SunatUsuario.getInstance().setUsuarioId(usuarioResponse.getIdUsuario());
        Intent intent = new Intent(loginActivity, ValidacionActivity.class);
        intent.putExtra("idUsuario", usuarioResponse.getIdUsuario());
        intent.putExtra("idEmpresa", usuarioResponse.getIdEmpresa());
        intent.putExtra("ruc", ruc);
        intent.putExtra("usuario", sessionManager.getUsuario());
        // The company name; the user's own name when the reply carries no company.
        intent.putExtra("nombre", usuarioResponse.getEmpresa() != null
                ? usuarioResponse.getEmpresa().getRazonSocial()
                : sessionManager.getNombre());
        intent.putExtra("fechaVencimiento", usuarioResponse.getFechaVencimiento());
        intent.putExtra("diasRestantes", usuarioResponse.getDiasRestantes());
        loginActivity.startActivity(intent);
        loginActivity.finish();
    }
}
