/*
 * Keeps one process-wide HTTP session for SUNAT hosts: an OkHttp client whose cookie jar is backed
 * by a java.net CookieManager, plus the logged-in user's fields and the identity entered at login.
 * inicializar must run first with a Context; it opens two private SharedPreferences files and
 * reloads the cookies saved in one of them, and until it runs the save, restore and identity
 * methods return without effect. After each request to a URL containing sunat.gob.pe, the
 * interceptor does one of two things: on a 401 or 403, or when the final or redirect target is a
 * login URL, it flags the session expired and wipes the cookies and the session preferences file;
 * otherwise it writes the whole cookie store back to preferences. Expiry is a volatile flag read
 * by tieneSesionActiva and reset only by marcarSesionActiva, while expirarSesionPorTiempo also
 * clears everything and opens the login activity.
 */
package com.elvador.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.elvador.miconta.login;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Interceptor.Chain;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.logging.HttpLoggingInterceptor.Logger;

/**
 * Obtained only through getInstance; the private constructor builds the cookie manager and client
 * once, so every caller shares the same cookies, expiry flag and user fields.
 */
public class SunatSession {

    // ================================
    // SINGLETON
    // ================================
    private static SunatSession instance;

    // ================================
    // TAG
    // ================================
    private static final String TAG =
            "SUNAT_SESSION";

    // ================================
    // PREFERENCES SESION SUNAT
    // ================================
    private static final String PREF_NAME =
            "sunat_session_prefs";

    /**
     * A second preferences file, separate from PREF_NAME, so the clear done by
     * marcarSesionExpirada leaves the stored login identity in place; only limpiarSesion clears
     * this one.
     */
    private static final String PREF_LOGIN_IDENTITY =
            "sunat_login_identity_prefs";

    /**
     * Keys in the identity file, written trimmed by guardarIdentidadLogin and read back by the
     * getters with "" as default.
     */
    private static final String KEY_LOGIN_TIPO =
            "login_tipo";

    private static final String KEY_LOGIN_DOCUMENTO =
            "login_documento";

    private static final String KEY_LOGIN_USUARIO =
            "login_usuario";

    /**
     * Number of cookies written by the last guardarCookies; each cookie i from 0 to this count
     * minus one is stored under keys cookie_<i>_<field>, and the next save or limpiarSesion uses
     * the count to remove those entries.
     */
    private static final String KEY_COOKIE_COUNT =
            "cookie_count";

    /**
     * True when the last save wrote at least one cookie; restaurarCookies loads nothing unless it
     * is set.
     */
    private static final String KEY_SESSION_EXISTS =
            "session_exists";

    // ================================
    // CONTEXT
    // ================================
    private Context appContext;

    // ================================
    // STORAGE
    // ================================
    private SharedPreferences preferences;

    private SharedPreferences loginIdentityPreferences;

    // ================================
    // COOKIES
    // ================================
    private final CookieManager cookieManager;

    /** When each cookie of the store expires (ms), taken when it is first saved. */
    private Map<HttpCookie, Long> expiraCookies = new IdentityHashMap<>();

    // ================================
    // HTTP CLIENT
    // ================================
    private final OkHttpClient client;

    // ================================
    // SESION
    // ================================
    private volatile boolean sesionExpirada = false;

    // ================================
    // DATOS SESION SUNAT
    // ================================
    private int idUsuario;

    /**
     * Per-user data kept only in memory: filled by other code through the setters, reset to null
     * and 0 by limpiarSesion, and never written to preferences or used by the cookie logic here.
     */
    private String ruc;
    private String usuarioSOL;
    private String claveSOL;

    private String nombreCompleto;
    private String dni;
    private String correo;
    private String telefono;

    private String tokenApi;

    // ================================
    // CONSTRUCTOR
    // ================================
    private SunatSession() {

        // One manager shared by the OkHttp cookie jar and the save and restore code, so cookies
        // restored into its store are sent on the next request, and cookies set by responses are
        // the ones guardarCookies persists.
        cookieManager = new CookieManager();

        // ACCEPT_ALL stores every cookie a response sets, with no policy filtering.
        cookieManager.setCookiePolicy(
                CookiePolicy.ACCEPT_ALL
        );

        // Its output goes to a logger whose log method does nothing, so no HTTP traffic is written
        // anywhere.
        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(
                        new Logger() {
                            public void log(
                                    String message
                            ) {
                                // silencioso
                            }
                        }
                );

        OkHttpClient.Builder builder =
                new OkHttpClient.Builder();

        // Added before the session interceptor, so it wraps the call and the session interceptor
        // runs inside it, nearer the network.
        builder.addInterceptor(
                loggingInterceptor
        );

        builder.addInterceptor(
                new SunatSessionInterceptor()
        );

        // JavaNetCookieJar adapts the CookieManager, so OkHttp reads and writes cookies through it
        // on each network request and response.
        builder.cookieJar(
                new JavaNetCookieJar(
                        cookieManager
                ));

        // Timeouts de 60 segundos, en milisegundos
        builder.connectTimeout(
                60000, TimeUnit.MILLISECONDS);

        builder.readTimeout(
                60000, TimeUnit.MILLISECONDS);

        builder.writeTimeout(
                60000, TimeUnit.MILLISECONDS);

        // Built once; getClient hands out this same instance to all callers.
        client =
                builder.build();
    }

    // ================================
    // INTERCEPTOR
    // ================================
    public class SunatSessionInterceptor
            implements Interceptor {

        /**
         * Private, so instances are made only inside SunatSession; as an inner class each one
         * reads and changes the session that created it.
         */
        private SunatSessionInterceptor() {
        }

        /**
         * Runs the request first and only then inspects the outcome. The checks run in a fixed
         * order, and the first match returns the response unchanged, so cookies are persisted only
         * for a non-login SUNAT request whose response shows no sign of expiry. Example: a GET to
         * a sunat.gob.pe page that answers 403 calls marcarSesionExpirada and skips
         * guardarCookies, so the wiped store is not written back.
         */
        @Override
        public Response intercept(
                Chain chain
        ) throws IOException {

            Request originalRequest =
                    chain.request();

            // Every path below returns this same response to the caller; an IOException from
            // proceed propagates with no change to the session.
            Response response =
                    chain.proceed(
                            originalRequest
                    );

            // Taken from the request as it entered the chain, whereas responseUrl comes from the
            // response's own request, which after followed redirects is the last URL reached.
            String requestUrl =
                    chain.request().url().toString();

            String responseUrl =
                    response.request()
                            .url()
                            .toString();

            // ============================
            // SOLO URLS SUNAT
            // ============================
            if (!esUrlSunat(
                    requestUrl
            )) {

                // Other hosts neither change the session nor trigger a cookie save.
                return response;
            }

            // ============================
            // NO INTERCEPTAR LOGIN
            // ============================
            if (esLoginSunat(
                    requestUrl
            )) {

                // The login request itself is left alone, so its own 401s or redirects to login
                // pages do not mark the session expired, and its cookies are not saved here.
                return response;
            }

            int code = response.code();

            // ============================
            // SESION EXPIRADA HTTP
            // ============================
            if (code == 401
                    || code == 403) {

                // A 401 or 403 from any other SUNAT URL counts as expiry: the cookies and the
                // session preferences file are wiped.
                marcarSesionExpirada();

                return response;
            }

            // ============================
            // DETECCION LOGIN SUNAT
            // ============================
            if (esLoginSunat(
                    responseUrl
            )) {

                // A request that ended on a login URL, for example after a followed redirect, is
                // treated as expired even when the status is 200.
                marcarSesionExpirada();

                return response;
            }

            // ============================
            // REDIRECT LOGIN
            // ============================
            if (response.isRedirect()) {

                // Reached only for a 3xx response handed back to this interceptor; its Location
                // header decides whether it points to login.
                String location =
                        response.header(
                                "Location"
                        );

                // A missing Location header, or one that does not match esLoginSunat, falls
                // through to the cookie save.
                if (location != null
                        && esLoginSunat(
                        location
                )) {

                    marcarSesionExpirada();

                    return response;
                }
            }

            // ============================
            // PERSISTIR COOKIES
            // ============================
            guardarCookies();

            // Reached only for a SUNAT response with no sign of expiry, after guardarCookies has
            // rewritten the stored cookie set.
            return response;
        }
    }

    // ================================
    // URLS SUNAT
    // ================================
    private boolean esUrlSunat(
            String url
    ) {

        // null counts as not SUNAT.
        if (url == null) {

            return false;
        }

        // A plain, case-sensitive substring test on the whole URL text, so any host, path or query
        // containing sunat.gob.pe matches.
        return url.contains(
                "sunat.gob.pe"
        );
    }

    // ================================
    // LOGIN SUNAT
    // ================================
    private boolean esLoginSunat(
            String url
    ) {

        if (url == null) {

            return false;
        }

        // Lowercased so the tests below ignore case; for example, a path ending in /LOGIN matches
        // through "login".
        String lower =
                url.toLowerCase();

        // Any URL containing "login" anywhere, in host, path or query, counts as a login URL, as
        // do the listed security host and j_security_check.
        return lower.contains(
                "api-seguridad.sunat.gob.pe"
        )
                || lower.contains(
                "j_security_check"
        )
                || lower.contains(
                "/login"
        )
                || lower.contains(
                "login"
        );
    }

    // ================================
    // SINGLETON INSTANCE
    // ================================
    public static synchronized SunatSession getInstance() {

        // Lazy creation under the class lock; the first call builds the client, and later calls
        // return the same object.
        if (instance == null) {

            instance =
                    new SunatSession();
        }

        return instance;
    }

    // ================================
    // INICIALIZAR
    // ================================
    public synchronized void inicializar(
            Context context
    ) {

        // A null context returns early and leaves any earlier initialisation in place.
        if (context == null) {

            return;
        }

        // The application context is kept rather than the caller's, so the long-lived singleton
        // holds no activity; it is also the context expirarSesionPorTiempo starts the login
        // activity from.
        appContext =
                context.getApplicationContext();

        preferences =
                appContext.getSharedPreferences(

                        PREF_NAME,

                        Context.MODE_PRIVATE
                );

        loginIdentityPreferences =
                appContext.getSharedPreferences(

                        PREF_LOGIN_IDENTITY,

                        Context.MODE_PRIVATE
                );

        // When a saved set exists, it replaces the in-memory store, so calling inicializar again
        // reloads the stored copy over the current cookies.
        restaurarCookies();

        // Logs a line only when the store is empty.
        mostrarCookies();
    }

    // ================================
    // GUARDAR LOGIN
    // ================================
    public synchronized void guardarIdentidadLogin(
            String tipo,
            String documento,
            String usuario
    ) {

        // Does nothing before inicializar has run.
        if (loginIdentityPreferences == null) {

            return;
        }

        // null becomes "" and other values are trimmed, so the getters never return leading or
        // trailing spaces; apply writes asynchronously.
        loginIdentityPreferences
                .edit()

                .putString(
                        KEY_LOGIN_TIPO,
                        tipo == null
                                ? ""
                                : tipo.trim()
                )

                .putString(
                        KEY_LOGIN_DOCUMENTO,
                        documento == null
                                ? ""
                                : documento.trim()
                )

                .putString(
                        KEY_LOGIN_USUARIO,
                        usuario == null
                                ? ""
                                : usuario.trim()
                )

                .apply();

        // Logs the raw arguments, before trimming.
        Log.d(

                TAG,

                "IDENTIDAD LOGIN SUNAT GUARDADA: "
                        + "tipo="
                        + tipo
                        + " documento="
                        + documento
                        + " usuario="
                        + usuario
        );
    }





    /**
     * Returns "" before inicializar or when nothing has been saved.
     */
    public synchronized String getLoginDocumento() {

        if (
                loginIdentityPreferences == null
        ) {

            return "";
        }

        return loginIdentityPreferences.getString(

                KEY_LOGIN_DOCUMENTO,

                ""
        );
    }
    /**
     * Same fallback to "" as getLoginDocumento.
     */
    public synchronized String getLoginTipo() {

        if (
                loginIdentityPreferences == null
        ) {

            return "";
        }

        return loginIdentityPreferences.getString(

                KEY_LOGIN_TIPO,

                ""
        );
    }


    /**
     * Same fallback to "" as getLoginDocumento.
     */
    public synchronized String getLoginUsuario() {

        if (
                loginIdentityPreferences == null
        ) {

            return "";
        }

        return loginIdentityPreferences.getString(

                KEY_LOGIN_USUARIO,

                ""
        );
    }



    // ================================
    // GUARDAR COOKIES
    // ================================
    private synchronized void guardarCookies() {

        // Before inicializar there is nowhere to write, so cookies stay only in memory.
        if (preferences == null) {

            return;
        }

        try {

            // A snapshot of the whole store across every domain, not only the host of the current
            // response.
            List<HttpCookie> cookies =
                    cookieManager
                            .getCookieStore()
                            .getCookies();

            SharedPreferences.Editor editor =
                    preferences.edit();

            // =========================
            // BORRAR COOKIES ANTERIORES
            // =========================
            int oldCount =

                    preferences.getInt(

                            KEY_COOKIE_COUNT,

                            0
                    );

            // Removes every entry of the previous save first, so a store that shrank from 5
            // cookies to 3 leaves no cookie_3 or cookie_4 keys behind; the removes and the puts
            // below are committed together by one apply.
            for (int i = 0; i < oldCount; i++) {

                editor.remove(
                        "cookie_" + i + "_name"
                );

                editor.remove(
                        "cookie_" + i + "_value"
                );

                editor.remove(
                        "cookie_" + i + "_domain"
                );

                editor.remove(
                        "cookie_" + i + "_path"
                );

                editor.remove(
                        "cookie_" + i + "_max_age"
                );
                editor.remove(
                        "cookie_" + i + "_expires"
                );

                editor.remove(
                        "cookie_" + i + "_secure"
                );

                editor.remove(
                        "cookie_" + i + "_http_only"
                );

                editor.remove(
                        "cookie_" + i + "_version"
                );

                editor.remove(
                        "cookie_" + i + "_uri"
                );
            }

            // =========================
            // GUARDAR NUEVAS COOKIES
            // =========================
            int index = 0;

            // A new expiry map built from the current store only, so cookies that have left the
            // store lose their entries when it replaces expiraCookies.
            Map<HttpCookie, Long> expiran = new IdentityHashMap<>();

            for (HttpCookie cookie : cookies) {

                editor.putString(
                        "cookie_" + index + "_name",
                        cookie.getName()
                );

                editor.putString(
                        "cookie_" + index + "_value",
                        cookie.getValue()
                );

                // Domain and path may be null; SharedPreferences treats a null string as absent,
                // and restaurarCookies then skips setting them.
                String domain =
                        cookie.getDomain();

                editor.putString(
                        "cookie_" + index + "_domain",
                        domain
                );

                String path =
                        cookie.getPath();

                editor.putString(
                        "cookie_" + index + "_path",
                        path
                );

                // Max age in seconds as the cookie now holds it; -1 marks a session cookie with no
                // expiry.
                editor.putLong(
                        "cookie_" + index + "_max_age",
                        cookie.getMaxAge()
                );

                // A lifetime counts from when the cookie was first saved, so saving it again does
                // not move its expiry.
                Long expira = expiraCookies.get(cookie);
                // IdentityHashMap lookup: only the same cookie object seen at the previous save
                // keeps its expiry, while a new object, even one equal by name, domain and path,
                // starts a fresh lifetime.
                if (expira == null) {
                    // Example: a max age of 3600 saved at clock time T gives T + 3,600,000 ms. For
                    // -1 this yields T - 1000, which is not stored because of the check below.
                    expira = System.currentTimeMillis() + cookie.getMaxAge() * 1000;
                }
                expiran.put(cookie, expira);
                // Cookies with a negative max age are stored with expires -1, so restaurarCookies
                // keeps them without a time check.
                editor.putLong(
                        "cookie_" + index + "_expires",
                        cookie.getMaxAge() < 0 ? -1L : expira
                );

                editor.putBoolean(
                        "cookie_" + index + "_secure",
                        cookie.getSecure()
                );

                editor.putBoolean(
                        "cookie_" + index + "_http_only",
                        cookie.isHttpOnly()
                );

                editor.putInt(
                        "cookie_" + index + "_version",
                        cookie.getVersion()
                );

                // ============================
                // GUARDAR URI VALIDA
                // ============================
                String uri;

                // Builds an https URI from the domain, later passed as the URI argument of
                // CookieStore.add; a leading dot is dropped, so the domain .x.y becomes the host
                // x.y.
                if (domain != null
                        && !domain.trim().isEmpty()) {

                    String cleanDomain =
                            domain.trim();

                    if (cleanDomain.startsWith(".")) {

                        cleanDomain =
                                cleanDomain.substring(1);
                    }

                    uri =
                            "https://"
                                    + cleanDomain
                                    + "/";

                } else {

                    // Without a domain, the fixed e-menu host is used.
                    uri =
                            "https://e-menu.sunat.gob.pe/";
                }

                editor.putString(
                        "cookie_" + index + "_uri",
                        uri
                );

                // index counts only cookies actually written, so it becomes the new
                // KEY_COOKIE_COUNT.
                index++;
            }

            // Swapped in after the loop, while this method still holds the lock.
            expiraCookies = expiran;

            editor.putInt(
                    KEY_COOKIE_COUNT,
                    index
            );

            // An empty store saves session_exists as false, so the next restore loads nothing.
            editor.putBoolean(
                    KEY_SESSION_EXISTS,
                    index > 0
            );

            // apply commits asynchronously. An exception before this point is only logged, and
            // since the editor is never applied, the previously saved set stays in place and
            // expiraCookies is not replaced.
            editor.apply();

        } catch (Exception e) {

            Log.e(

                    TAG,

                    "ERROR GUARDANDO COOKIES",

                    e
            );
        }
    }

    // ================================
    // RESTAURAR COOKIES
    // ================================
    private synchronized void restaurarCookies() {

        if (preferences == null) {

            return;
        }

        try {

            // Both the flag and a positive count are required; the clear in marcarSesionExpirada
            // removes both, so after an expiry nothing is restored until a later save.
            boolean exists =

                    preferences.getBoolean(

                            KEY_SESSION_EXISTS,

                            false
                    );

            if (!exists) {

                Log.d(
                        TAG,
                        "NO EXISTEN COOKIES PERSISTIDAS"
                );

                return;
            }

            int count =

                    preferences.getInt(

                            KEY_COOKIE_COUNT,

                            0
                    );

            if (count <= 0) {

                Log.d(
                        TAG,
                        "NO HAY COOKIES PARA RESTAURAR"
                );

                return;
            }

            CookieStore cookieStore =
                    cookieManager
                            .getCookieStore();

            // The in-memory store is emptied only once a saved set is known to exist, and is then
            // refilled from it.
            cookieStore.removeAll();

            for (int i = 0; i < count; i++) {

                String name =

                        preferences.getString(

                                "cookie_" + i + "_name",

                                null
                        );

                String value =

                        preferences.getString(

                                "cookie_" + i + "_value",

                                null
                        );

                // An entry missing its name or value is skipped; the loop still runs to count, so
                // later entries still load.
                if (name == null
                        || value == null) {

                    continue;
                }

                HttpCookie cookie =
                        new HttpCookie(
                                name,
                                value
                        );

                // =========================
                // DOMAIN
                // =========================
                String domain =

                        preferences.getString(

                                "cookie_" + i + "_domain",

                                null
                        );

                // Domain and path are set only when stored non-empty; otherwise HttpCookie keeps
                // its default.
                if (domain != null
                        && !domain.isEmpty()) {

                    cookie.setDomain(
                            domain
                    );
                }

                // =========================
                // PATH
                // =========================
                String path =

                        preferences.getString(

                                "cookie_" + i + "_path",

                                null
                        );

                if (path != null
                        && !path.isEmpty()) {

                    cookie.setPath(
                            path
                    );
                }

                // =========================
                // OTROS DATOS
                // =========================
                cookie.setMaxAge(

                        preferences.getLong(

                                "cookie_" + i + "_max_age",

                                -1L
                        )
                );

                // A cookie with a lifetime gets what is left of it, and one past its expiry is
                // not restored.
                long expira = preferences.getLong("cookie_" + i + "_expires", -1L);
                // Only cookies saved with a lifetime are re-timed; a stored max age or expires of
                // -1 keeps the cookie as stored.
                if (cookie.getMaxAge() >= 0 && expira >= 0) {
                    // Remaining whole seconds, truncated. Example: saved with max age 3600 at T
                    // and restored at T + 1,800,500 ms gives (3,600,000 - 1,800,500) / 1000 =
                    // 1799, so the cookie ends at its original time to within a second.
                    long restante = (expira - System.currentTimeMillis()) / 1000;
                    // Zero or less means the saved expiry has passed, or less than a full second
                    // remains (999 ms gives 0), so the cookie is not restored.
                    if (restante <= 0) {
                        continue;
                    }
                    cookie.setMaxAge(restante);
                }

                cookie.setSecure(

                        preferences.getBoolean(

                                "cookie_" + i + "_secure",

                                false
                        )
                );

                cookie.setHttpOnly(

                        preferences.getBoolean(

                                "cookie_" + i + "_http_only",

                                false
                        )
                );

                cookie.setVersion(

                        preferences.getInt(

                                "cookie_" + i + "_version",

                                0
                        )
                );

                // ============================
                // URI
                // ============================
                String uri =

                        preferences.getString(

                                "cookie_" + i + "_uri",

                                null
                        );

                // An absent or empty stored URI is rebuilt from the domain the same way
                // guardarCookies builds it.
                if (uri == null
                        || uri.isEmpty()) {

                    if (domain != null
                            && !domain.isEmpty()) {

                        String cleanDomain =
                                domain;

                        if (cleanDomain.startsWith(".")) {

                            cleanDomain =
                                    cleanDomain.substring(1);
                        }

                        uri =
                                "https://"
                                        + cleanDomain
                                        + "/";

                    } else {

                        uri =
                                "https://e-menu.sunat.gob.pe/";
                    }
                }

                // URI.create throws on a malformed URI; the catch below then ends the whole
                // restore, and cookies already added stay in the store.
                cookieStore.add(
                        URI.create(
                                uri
                        ),

                        cookie
                );
            }

        } catch (Exception e) {

            Log.e(
                    TAG,
                    "ERROR RESTAURANDO COOKIES",
                    e
            );
        }
    }

    // ================================
    // VALIDAR SESION
    // ================================
    public boolean tieneSesionActiva() {

        // Not synchronized: it reads the volatile flag and a snapshot of the store. Returns true
        // only when the flag is clear and a cookie named ITMENUSESSION is present, whatever its
        // domain.
        if (sesionExpirada) {

            return false;
        }

        if (cookieManager == null) {

            return false;
        }

        List<HttpCookie> cookies =
                cookieManager
                        .getCookieStore()
                        .getCookies();

        for (HttpCookie cookie : cookies) {

            if ("ITMENUSESSION"
                    .equals(
                            cookie.getName()
                    )) {

                return true;
            }
        }

        return false;
    }

    // ================================
    // EXPIRAR SESION
    // ================================
    private synchronized void marcarSesionExpirada() {

        // Set before the wipe, so tieneSesionActiva already reports false while the store is being
        // cleared.
        sesionExpirada = true;

        if (cookieManager != null) {

            // Removes cookies for every domain, not only SUNAT ones.
            cookieManager
                    .getCookieStore()
                    .removeAll();
        }

        if (preferences != null) {

            // clear wipes the whole session file, including the count and flag; the login identity
            // file and the in-memory user fields are left untouched.
            preferences
                    .edit()
                    .clear()
                    .apply();
        }
    }

    // ================================
    // EXPIRAR POR TIEMPO
    // ================================
    public synchronized void expirarSesionPorTiempo() {

        // A later call only logs, so the login activity is started at most once until
        // marcarSesionActiva resets the flag.
        if (sesionExpirada) {

            Log.e(
                    TAG,
                    "LA SESIÓN YA ESTÁ MARCADA COMO EXPIRADA"
            );

            return;
        }

        Log.e(
                TAG,
                "================================"
        );

        Log.e(
                TAG,
                "EXPIRACIÓN POR TEMPORIZADOR"
        );

        Log.e(
                TAG,
                "SESION SUNAT EXPIRADA"
        );

        Log.e(
                TAG,
                "================================"
        );

        // Set before limpiarSesion, so a concurrent tieneSesionActiva already returns false.
        sesionExpirada = true;

        // Unlike marcarSesionExpirada, this also clears the in-memory user fields and the login
        // identity file.
        limpiarSesion();

        // ================================
        // ENVIAR A LOGIN
        // ================================
        if (appContext != null) {

            // Without inicializar there is no context and no navigation happens, though the
            // cleanup above still runs.
            Intent intent =
                    new Intent(

                            appContext,

                            login.class
                    );

            intent.putExtra(

                    "SESION_EXPIRADA",

                    true
            );

            // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK
            // finishes the task's existing activities, so Back does not return to them.
            intent.addFlags(

                    Intent
                            .FLAG_ACTIVITY_NEW_TASK
            );

            intent.addFlags(

                    Intent
                            .FLAG_ACTIVITY_CLEAR_TASK
            );

            intent.addFlags(

                    Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
            );

            appContext.startActivity(
                    intent
            );
        }
    }

    // ================================
    // LIMPIAR SESION
    // ================================
    public synchronized void limpiarSesion() {

        // Clears every cookie in memory first, then the user fields, then the stored copies.
        cookieManager
                .getCookieStore()
                .removeAll();

        limpiarDatosSesion();

        if (preferences != null) {

            int oldCount =

                    preferences.getInt(

                            KEY_COOKIE_COUNT,

                            0
                    );

            SharedPreferences.Editor editor =
                    preferences.edit();

            // Removes each saved cookie's entries up to the stored count, then the count and flag,
            // so restaurarCookies finds nothing to load.
            for (int i = 0; i < oldCount; i++) {

                editor.remove(
                        "cookie_" + i + "_name"
                );

                editor.remove(
                        "cookie_" + i + "_value"
                );

                editor.remove(
                        "cookie_" + i + "_domain"
                );

                editor.remove(
                        "cookie_" + i + "_path"
                );

                editor.remove(
                        "cookie_" + i + "_max_age"
                );
                editor.remove(
                        "cookie_" + i + "_expires"
                );

                editor.remove(
                        "cookie_" + i + "_secure"
                );

                editor.remove(
                        "cookie_" + i + "_http_only"
                );

                editor.remove(
                        "cookie_" + i + "_version"
                );
            }

            editor.remove(
                    KEY_COOKIE_COUNT
            );

            editor.remove(
                    KEY_SESSION_EXISTS
            );

            editor.apply();
        }

        if (loginIdentityPreferences != null) {

            // The login identity is cleared as well, so the identity getters return "" afterwards.
            loginIdentityPreferences
                    .edit()
                    .clear()
                    .apply();
        }

        Log.e(
                TAG,
                "SESIÓN LIMPIADA"
        );
    }

    // ================================
    // LIMPIAR DATOS
    // ================================
    private synchronized void limpiarDatosSesion() {

        // Resets the per-user fields to 0 and null; called only from limpiarSesion.
        idUsuario = 0;

        ruc = null;

        usuarioSOL = null;

        claveSOL = null;

        nombreCompleto = null;

        dni = null;

        correo = null;

        telefono = null;

        tokenApi = null;
    }

    // ================================
    // MARCAR ACTIVA
    // ================================
    public synchronized void marcarSesionActiva() {

        Log.d(
                TAG,
                "SESIÓN SUNAT MARCADA COMO ACTIVA"
        );

        // The only place the expiry flag is cleared. Cookies are not reloaded here, so
        // tieneSesionActiva also needs an ITMENUSESSION cookie set by a later response.
        sesionExpirada = false;
    }

    // ================================
    // GETTERS
    // ================================
    public OkHttpClient getClient() {

        // Requests made with this client pass through the session interceptor and use the shared
        // cookie store.
        return client;
    }

    /**
     * Exposes the live manager, so cookies changed through it are the ones the client sends and
     * guardarCookies persists.
     */
    public CookieManager getCookieManager() {

        return cookieManager;
    }

    public int getIdUsuario() {

        return idUsuario;
    }

    public String getRuc() {

        return ruc;
    }

    public String getUsuarioSOL() {

        return usuarioSOL;
    }

    /**
     * Held in memory only; this class never writes it to preferences.
     */
    public String getClaveSOL() {

        return claveSOL;
    }

    public String getNombreCompleto() {

        return nombreCompleto;
    }

    public String getDni() {

        return dni;
    }

    public String getCorreo() {

        return correo;
    }

    public String getTelefono() {

        return telefono;
    }

    public String getTokenApi() {

        return tokenApi;
    }

    /**
     * The same volatile flag tieneSesionActiva checks, without the cookie test.
     */
    public boolean isSesionExpirada() {

        return sesionExpirada;
    }

    // ================================
    // SETTERS
    // ================================
    public void setIdUsuario(
            int idUsuario
    ) {

        // The setters are unsynchronized assignments; values last until limpiarSesion resets them.
        this.idUsuario = idUsuario;
    }

    public void setRuc(
            String ruc
    ) {

        this.ruc = ruc;
    }

    public void setUsuarioSOL(
            String usuarioSOL
    ) {

        this.usuarioSOL = usuarioSOL;
    }

    public void setClaveSOL(
            String claveSOL
    ) {

        this.claveSOL = claveSOL;
    }

    public void setNombreCompleto(
            String nombreCompleto
    ) {

        this.nombreCompleto =
                nombreCompleto;
    }

    public void setDni(
            String dni
    ) {

        this.dni = dni;
    }

    public void setCorreo(
            String correo
    ) {

        this.correo = correo;
    }

    public void setTelefono(
            String telefono
    ) {

        this.telefono = telefono;
    }

    public void setTokenApi(
            String tokenApi
    ) {

        this.tokenApi = tokenApi;
    }

    // ================================
    // DEBUG
    // ================================
    public void mostrarCookies() {

        List<HttpCookie> cookies =
                cookieManager
                        .getCookieStore()
                        .getCookies();

        // Called by inicializar after the restore, it logs only when the store is empty.
        if (cookies.isEmpty()) {

            Log.d(
                    "COOKIES",
                    "NO HAY COOKIES"
            );

            return;
        }
    }
}
