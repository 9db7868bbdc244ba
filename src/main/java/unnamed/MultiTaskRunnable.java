/*
 * Runs one of two jobs from a single Runnable: drawing a module list into a popup's layout, or the
 * whole sign-in sequence. The menu job only builds and animates views. The sign-in job calls SUNAT
 * and backend services in sequence and reports every outcome back through runOnUiThread, using
 * small task objects whose trailing number picks the case. Sign-in keeps a fixed order: reuse or
 * reset the SUNAT session, log in to SUNAT, store the credentials locally, validate the company,
 * sync the user, register the device, apply biometrics, then check the terms.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvador.api.EmpresaApiService;
import com.elvador.api.TerminosService;
import com.elvador.api.UsuarioApiService;
import com.elvador.device.DeviceManager;
import com.elvador.miconta.R;
import com.elvador.miconta.login;
import com.elvador.models.DispositivoRequest;
import com.elvador.models.EmpresaResponse;
import com.elvador.models.LoginUsuarioResponse;
import com.elvador.models.Modulo;
import com.elvador.models.ModulosResponse;
import com.elvador.models.RegistroEmpresaSession;
import com.elvador.network.SunatService;
import com.elvador.network.SunatSession;
import com.elvador.network.SunatUsuario;
import com.elvador.security.AuthManager;
import com.elvador.security.SecureSession;
import com.elvador.security.SessionManager;
import com.elvador.services.DispositivoService;
import com.elvador.utils.ApiResponse;

import java.util.List;

/**
 * Runnable that packs several unrelated jobs into one class. kind picks the job, and first to
 * fourth carry its arguments, which each branch casts back. Kind 0 builds the module menu, and any
 * other value runs the login.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    /**
     * For kind 0 these four slots hold the modules response, activity, target layout and popup.
     * Otherwise they hold the login screen, the typed document, the typed user and the password,
     * in that order.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    @Override
    public final void run() {
        int kind = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0: {
                ModulosResponse modulosResponse = (ModulosResponse) first;
                Activity activity = (Activity) second;
                LinearLayout linearLayout = (LinearLayout) third;
                PopupWindow popupWindow = (PopupWindow) fourth;
                // A null response and an error response both end with a short toast and leave the
                // layout untouched.
                if (modulosResponse == null) {
                    Toast.makeText(activity, "No se obtuvo respuesta del servidor.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!modulosResponse.isOk()) {
                    String mensaje = modulosResponse.getMensaje();
                    // A null, empty or whitespace-only server message falls back to a fixed text,
                    // so the toast is never blank.
                    if (mensaje == null || mensaje.trim().isEmpty()) {
                        mensaje = "No fue posible cargar los módulos.";
                    }
                    Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Modulo> modulos = modulosResponse.getModulos();
                // With no modules, the placeholder text is appended without clearing the layout,
                // so any views already in it stay.
                if (modulos == null || modulos.isEmpty()) {
                    TextView textView = new TextView(activity);
                    textView.setText("No tienes módulos disponibles.");
                    textView.setTextSize(14.0f);
                    int color;
                    try {
                        // If the theme colour lookup throws, dark gray is used instead.
                        color = activity.getResources().getColor(R.color.textPrimary, activity.getTheme());
                    } catch (Exception e) {
                        color = Color.DKGRAY;
                    }
                    textView.setTextColor(color);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setPadding(ToolbarUtils.dpToPx(activity, 16), ToolbarUtils.dpToPx(activity, 12), ToolbarUtils.dpToPx(activity, 16), ToolbarUtils.dpToPx(activity, 12));
                    linearLayout.addView(textView);
                    return;
                }
                // Clearing before the loop means a second run replaces the earlier list instead of
                // adding another copy below it.
                linearLayout.removeAllViews();
                for (Modulo modulo : modulos) {
                    // Null entries are skipped before any row is added, so they take no slot in
                    // the animation stagger.
                    if (modulo == null) {
                        continue;
                    } else {
                        LinearLayout row = new LinearLayout(activity);
                        // Horizontal, so the icon and label sit side by side.
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setClickable(true);
                        row.setFocusable(true);
                        int paddingHorizontal = ToolbarUtils.dpToPx(activity, 12);
                        int paddingVertical = ToolbarUtils.dpToPx(activity, 11);
                        row.setPadding(paddingHorizontal, paddingVertical, ToolbarUtils.dpToPx(activity, 12), ToolbarUtils.dpToPx(activity, 11));
                        ImageView imageView = new ImageView(activity);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ToolbarUtils.dpToPx(activity, 24), ToolbarUtils.dpToPx(activity, 24));
                        layoutParams.setMargins(ToolbarUtils.dpToPx(activity, 4), 0, ToolbarUtils.dpToPx(activity, 14), 0);
                        imageView.setLayoutParams(layoutParams);
                        String icono = modulo.getIcono();
                        // A null or blank icon name skips the lookup. getIdentifier returns 0 when
                        // no drawable has that name, and both cases fall back to the launcher
                        // foreground.
                        int identifier = (icono == null || icono.trim().isEmpty()) ? 0 : activity.getResources().getIdentifier(icono, "drawable", activity.getPackageName());
                        if (identifier != 0) {
                            imageView.setImageResource(identifier);
                        } else {
                            imageView.setImageResource(R.drawable.ic_launcher_foreground);
                        }
                        // Color.parseColor throws on a string it cannot parse, and the icon is
                        // then tinted gray. A null or blank colour leaves the icon untinted.
                        try {
                            String iconColor = modulo.getColor();
                            if (iconColor != null && !iconColor.trim().isEmpty()) {
                                imageView.setColorFilter(Color.parseColor(iconColor));
                            }
                        } catch (Exception e) {
                            imageView.setColorFilter(Color.GRAY);
                        }
                        TextView label = new TextView(activity);
                        label.setText(modulo.getNombre());
                        label.setTextSize(16.0f);
                        int textColor;
                        try {
                            textColor = activity.getResources().getColor(R.color.textPrimary, activity.getTheme());
                        } catch (Exception e) {
                            textColor = Color.DKGRAY;
                        }
                        label.setTextColor(textColor);
                        label.setGravity(Gravity.CENTER_VERTICAL);
                        label.setMaxLines(1);
                        label.setEllipsize(TextUtils.TruncateAt.END);
                        // Width 0 with weight 1 lets the label take the space left after the icon.
                        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                        label.setLayoutParams(labelParams);
                        row.addView(imageView);
                        row.addView(label);
                        // childCount is read before addView, and the layout was cleared above. The
                        // first row therefore waits 0 ms, the second 45 ms and the third 90 ms,
                        // which gives a staggered slide-in.
                        int childCount = linearLayout.getChildCount();
                        linearLayout.addView(row);
                        // Each row starts fully transparent and 25 px to the right, then fades and
                        // slides into place over 220 ms, slowing as it ends.
                        row.setAlpha(0.0f);
                        row.setTranslationX(25.0f);
                        row.animate()
                                .alpha(1.0f)
                                .translationX(0.0f)
                                .setStartDelay(childCount * 45L)
                                .setDuration(220)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();
                        // Tapping a row passes this module, the activity and the popup to
                        // ClickDispatcher with kind 0.
                        row.setOnClickListener(new ClickDispatcher(modulo, activity, popupWindow, 0));
                    }
                }
                return;
            }
            default: {
                login loginActivity = (login) first;
                String documento = (String) second;
                String usuarioIngresado = (String) third;
                String clave = (String) fourth;
                int initFlag = login.INIT_FLAG;
                try {
                    String usuario;
                    String ruc;
                    // For type "2" the document is the RUC and the user is typed separately. For
                    // any other type the document itself is the user and the RUC starts empty.
                    // Only type "1" later fills the RUC from SunatUsuario, so any other type stops
                    // at the RUC check below.
                    if (loginActivity.tipoLogin.equals("2")) {
                        usuario = usuarioIngresado;
                        ruc = documento;
                    } else {
                        usuario = documento;
                        ruc = "";
                    }
                    Log.e("LOGIN", "================================");
                    Log.e("LOGIN", "TIPO LOGIN = " + loginActivity.tipoLogin);
                    Log.e("LOGIN", "DOCUMENTO = ".concat(documento));
                    Log.e("LOGIN", "================================");
                    // Mode 0 is MODE_PRIVATE. This store holds the remembered RUC, user and switch
                    // state written further down.
                    SharedPreferences sharedPreferences = loginActivity.getSharedPreferences("recordarmeWallet", 0);
                    SunatSession sunatSession = SunatSession.getInstance();
                    // The session is initialised with the activity before its stored login type,
                    // document and user are read back for comparison.
                    sunatSession.inicializar(loginActivity);
                    String loginTipo = sunatSession.getLoginTipo();
                    String loginDocumento = sunatSession.getLoginDocumento();
                    // The previous SUNAT session is kept only for the same type, document and user
                    boolean mismasCredenciales = false;
                    // Type "1" matches on type and document alone. Any other type also needs the
                    // stored user to equal the new one, ignoring case and the stored value's
                    // surrounding spaces. A null stored user never matches.
                    if (loginActivity.tipoLogin.equals(loginTipo) && documento.equals(loginDocumento)) {
                        if (loginActivity.tipoLogin.equals("1")) {
                            mismasCredenciales = true;
                        } else {
                            String loginUsuario = sunatSession.getLoginUsuario();
                            if (loginUsuario != null ? loginUsuario.trim().equalsIgnoreCase(usuario) : false) {
                                mismasCredenciales = true;
                            }
                        }
                    }
                    if (!mismasCredenciales) {
                        Log.e("LOGIN", "================================");
                        Log.e("LOGIN", "NUEVAS CREDENCIALES SUNAT");
                        Log.e("LOGIN", "TIPO ANTERIOR = " + loginTipo);
                        Log.e("LOGIN", "DOCUMENTO ANTERIOR = " + loginDocumento);
                        Log.e("LOGIN", "USUARIO ANTERIOR = " + sunatSession.getLoginUsuario());
                        Log.e("LOGIN", "USUARIO NUEVO = " + usuario);
                        Log.e("LOGIN", "TIPO NUEVO = " + loginActivity.tipoLogin);
                        Log.e("LOGIN", "DOCUMENTO NUEVO = ".concat(documento));
                        Log.e("LOGIN", "LIMPIANDO SESIÓN SUNAT ANTERIOR");
                        Log.e("LOGIN", "================================");
                        // On any mismatch the stored SUNAT session is cleared before the new login
                        // runs, so the login does not start from another account's state.
                        sunatSession.limpiarSesion();
                    } else {
                        Log.e("LOGIN", "================================");
                        Log.e("LOGIN", "MISMAS CREDENCIALES SUNAT");
                        Log.e("LOGIN", "CONSERVANDO SESIÓN SUNAT");
                        Log.e("LOGIN", "================================");
                    }
                    // The service is built on the session's own client and cookie manager, so a
                    // kept session carries into this login.
                    SunatService sunatService = new SunatService(sunatSession.getClient(), sunatSession.getCookieManager());
                    // A failed SUNAT login stops here and reports through LoginUiTask kind 0. No
                    // identity, credentials or preferences have been saved at this point.
                    if (!sunatService.login(loginActivity.tipoLogin, ruc, usuario, clave)) {
                        loginActivity.runOnUiThread(new LoginUiTask(loginActivity, 0));
                        return;
                    }
                    String tipo = loginActivity.tipoLogin;
                    // Only type "2" stores a user name with the identity, and other types store an
                    // empty one. This matches the comparison above, which ignores the user for
                    // type "1".
                    String usuarioLogin = tipo.equals("2") ? usuario : "";
                    sunatSession.guardarIdentidadLogin(tipo, documento, usuarioLogin);
                    // Clears the expired flag left by an earlier expiry in this process.
                    sunatSession.marcarSesionActiva();
                    SunatTimer.getInstance().start();
                    Log.e("SUNAT_TIMER", "TEMPORIZADOR SUNAT INICIADO - 15 MINUTOS");
                    SunatUsuario sunatUsuario = SunatUsuario.getInstance();
                    // For type "1" the RUC and user are replaced by the values SunatUsuario holds
                    // after the login, not the typed ones.
                    if (loginActivity.tipoLogin.equals("1")) {
                        ruc = sunatUsuario.getRuc();
                        usuario = sunatUsuario.getUsuario();
                    }
                    // The RUC is checked before the user, so when both are blank only LoginUiTask
                    // kind 1 is posted.
                    if (ruc == null || ruc.trim().isEmpty()) {
                        loginActivity.runOnUiThread(new LoginUiTask(loginActivity, 1));
                        return;
                    }
                    if (usuario == null || usuario.trim().isEmpty()) {
                        loginActivity.runOnUiThread(new LoginUiTask(loginActivity, 2));
                        return;
                    }
                    // The session receives the RUC, user and password only after both checks pass.
                    sunatSession.setRuc(ruc);
                    sunatSession.setUsuarioSOL(usuario);
                    sunatSession.setClaveSOL(clave);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // With the remember switch on, the RUC, the user and a true flag are saved.
                    // With it off, both values are removed and the flag is set to false. The
                    // password is never written to these preferences.
                    if (loginActivity.recordarmeSwitch.isChecked()) {
                        edit.putString("ruc", ruc);
                        edit.putString("usuario", usuario);
                        edit.putBoolean("stateSwitch", true);
                    } else {
                        edit.remove("ruc");
                        edit.remove("usuario");
                        edit.putBoolean("stateSwitch", false);
                    }
                    // apply writes to disk in the background, so sign-in carries on without
                    // waiting for it.
                    edit.apply();
                    // RUC, user and password are stored together through SecureSession, separately
                    // from the remember-me preferences.
                    new SecureSession(loginActivity).guardarCredenciales(ruc, usuario, clave);
                    EmpresaResponse validarEmpresa = new EmpresaApiService().validarEmpresa(ruc);
                    if (!validarEmpresa.isOk()) {
                        // The code NO_EXISTE marks an unknown company. The registration session is
                        // cleared and given the RUC and user before LoginUiTask kind 3 runs. Any
                        // other failure goes to LoginResultTask kind 11 with the response.
                        if ("NO_EXISTE".equals(validarEmpresa.getCodigo())) {
                            RegistroEmpresaSession registroEmpresaSession = RegistroEmpresaSession.getInstance();
                            registroEmpresaSession.clear();
                            registroEmpresaSession.setRuc(ruc);
                            registroEmpresaSession.setUsuario(usuario);
                            loginActivity.runOnUiThread(new LoginUiTask(loginActivity, 3));
                            return;
                        }
                        loginActivity.runOnUiThread(new LoginResultTask(loginActivity, validarEmpresa, 11));
                        return;
                    }
                    String versionName;
                    try {
                        // If the package info lookup throws, "1.0" is sent as the app version.
                        versionName = loginActivity.getPackageManager().getPackageInfo(loginActivity.getPackageName(), 0).versionName;
                    } catch (Exception e) {
                        versionName = "1.0";
                    }
                    UsuarioApiService usuarioApiService = new UsuarioApiService();
                    Log.e("LOGIN_API", "INICIANDO LLAMADA");
                    int idEmpresa = validarEmpresa.getEmpresa().getIdEmpresa();
                    String nombreCompleto = sunatUsuario.getNombreCompleto();
                    // The sync sends the company id from validation, the RUC, the user, the SUNAT
                    // full name and the app version. Its user id and company id feed the device
                    // record and the saved session below.
                    LoginUsuarioResponse sincronizar = usuarioApiService.sincronizar(idEmpresa, ruc, usuario, nombreCompleto, versionName);
                    Log.e("LOGIN_API", "OK      : " + sincronizar.isOk());
                    Log.e("LOGIN_API", "CODIGO  : " + sincronizar.getCodigo());
                    Log.e("LOGIN_API", "MENSAJE : " + sincronizar.getMensaje());
                    Log.e("LOGIN_API", "FECHA VENCIMINETO : " + sincronizar.getFechaVencimiento());
                    if (!sincronizar.isOk()) {
                        // A failed sync hands both the sync and validation responses to
                        // ResultUiTask kind 21.
                        loginActivity.runOnUiThread(new ResultUiTask(loginActivity, sincronizar, validarEmpresa, 21));
                        return;
                    }
                    SessionManager sessionManager = new SessionManager(loginActivity);
                    DeviceManager deviceManager = new DeviceManager(loginActivity, sessionManager);
                    DispositivoRequest dispositivoRequest = new DispositivoRequest();
                    // The device record pairs the synced user id with the UUID and the hardware,
                    // Android and app details read from DeviceManager.
                    dispositivoRequest.setIdUsuario(sincronizar.getIdUsuario());
                    dispositivoRequest.setUuid(deviceManager.getUUID());
                    dispositivoRequest.setNombreDispositivo(deviceManager.getNombreDispositivo());
                    dispositivoRequest.setFabricante(deviceManager.getFabricante());
                    dispositivoRequest.setModelo(deviceManager.getModelo());
                    dispositivoRequest.setAndroidVersion(deviceManager.getAndroidVersion());
                    dispositivoRequest.setVersionApp(deviceManager.getVersionApp());
                    ApiResponse registrar = new DispositivoService().registrar(dispositivoRequest);
                    if (!registrar.isSuccess()) {
                        // A failed device registration reports through TermsResultTask kind 0
                        // before anything is saved in SessionManager.
                        loginActivity.runOnUiThread(new TermsResultTask(loginActivity, registrar, 0));
                        return;
                    }
                    // The device id arrives as a string and is parsed here and again below. A
                    // non-numeric value throws NumberFormatException, which the outer catch
                    // reports as kind 12. The stored biometrics flag is the activity's
                    // biometriaActiva field, read separately from the switch used next.
                    sessionManager.guardarSesion(sincronizar.getIdUsuario(), sincronizar.getIdEmpresa(), Integer.parseInt(registrar.getIdDispositivo()), deviceManager.getUUID(), ruc, usuario, sunatUsuario.getNombreCompleto(), loginActivity.biometriaActiva);
                    // The "Ingresar con huella" switch decides, here and on the backend's device,
                    // whether the next start offers the fingerprint.
                    boolean huella = loginActivity.huellaSwitch.isChecked();
                    AuthManager authManager = new AuthManager(loginActivity, sessionManager, deviceManager);
                    if (huella) {
                        authManager.activarBiometria();
                    } else {
                        authManager.desactivarBiometria();
                    }
                    // The same switch value is sent for this device id after the local setting has
                    // been applied.
                    new DispositivoService().actualizarBiometria(Integer.parseInt(registrar.getIdDispositivo()), huella);
                    // Terms are checked last. Failure posts TermsResultTask kind 1. Success passes
                    // the terms response, session manager, sync result, RUC and device manager to
                    // SessionUiTask kind 2.
                    ApiResponse validar = new TerminosService().validar(sincronizar.getIdUsuario());
                    if (!validar.isSuccess()) {
                        loginActivity.runOnUiThread(new TermsResultTask(loginActivity, validar, 1));
                    } else {
                        loginActivity.runOnUiThread(new SessionUiTask(loginActivity, validar, sessionManager, sincronizar, ruc, deviceManager, 2));
                    }
                } catch (Exception e) {
                    Log.e("LOGIN", "ERROR iniciarSesion", e);
                    loginActivity.runOnUiThread(new LoginResultTask(loginActivity, e, 12));
                }
                return;
            }
        }
    }

    public MultiTaskRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
