/*
 * Stores a RUC, user name and password in a private preferences file, each encrypted with
 * AES-256-GCM under a key held in the Android Keystore. guardarCredenciales encrypts through
 * cifrar, which puts the cipher's random IV in front of the ciphertext and Base64-encodes the
 * whole; the getters reverse this in descifrar. obtenerClaveSegura loads the key by alias or
 * creates it, and the constructor calls it once so the key exists early. Every public method
 * catches exceptions, logs them and falls back to empty strings or false instead of throwing.
 */
package com.elvador.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class SecureSession {

    private static final String TAG = "SECURE_SESSION";

    private static final String KEYSTORE = "AndroidKeyStore";

    /**
     * GCM needs no padding, which matches ENCRYPTION_PADDING_NONE set on the generated key;
     * changing one without the other makes cipher initialisation fail.
     */
    private static final String TRANSFORMATION =
            "AES/GCM/NoPadding";

    private static final String PREF = "MiContaSecure";

    /**
     * Changing this alias makes obtenerClaveSegura create a new key, and values already stored can
     * then no longer be decrypted, so the getters return empty.
     */
    private static final String KEY_ALIAS = "MiContaSecureKey";

    /**
     * Tag length in bits, used only when decrypting; it has to match the length produced by
     * cifrar, which uses the cipher's default.
     */
    private static final int GCM_TAG_LENGTH = 128;

    /**
     * Preference keys; each entry holds Base64 of IV plus ciphertext and tag, never plain text.
     */
    private static final String RUC = "ruc";
    private static final String USUARIO = "usuario";
    private static final String CLAVE = "clave";

    private final SharedPreferences preferences;

    public SecureSession(Context context) {

        // The application context keeps the preferences independent of the lifetime of the
        // activity that creates this object.
        preferences = context
                .getApplicationContext()
                .getSharedPreferences(
                        PREF,
                        Context.MODE_PRIVATE
                );

        try {

            // Creates the keystore key on first construction; a failure here is only logged, and
            // each later cifrar or descifrar call tries again through the same method.
            obtenerClaveSegura();

        } catch (Exception e) {

            Log.e(
                    TAG,
                    "ERROR INICIALIZANDO KEYSTORE",
                    e
            );
        }
    }

    // ========== GUARDAR CREDENCIALES ==========

    public void guardarCredenciales(
            String ruc,
            String usuario,
            String clave
    ) {

        try {

            // Nulls become empty strings so all three entries are always written; an empty value
            // still encrypts to 12 IV bytes plus a 16-byte tag, 28 bytes or 40 Base64 characters.
            if (ruc == null) ruc = "";
            if (usuario == null) usuario = "";
            if (clave == null) clave = "";

            String rucCifrado = cifrar(ruc);

            String usuarioCifrado = cifrar(usuario);

            String claveCifrada = cifrar(clave);

            // One editor writes all three entries together; apply() persists in the background, so
            // a disk write failure is not reported here.
            preferences.edit()

                    .putString(RUC, rucCifrado)

                    .putString(USUARIO, usuarioCifrado)

                    .putString(CLAVE, claveCifrada)

                    .apply();

            Log.d(
                    TAG,
                    "Credenciales guardadas de forma segura"
            );

        } catch (Exception e) {

            Log.e(
                    TAG,
                    "ERROR GUARDANDO CREDENCIALES",
                    e
            );
        }
    }

    // ========== OBTENER RUC ==========

    public String getRuc() {

        try {

            String valor =
                    preferences.getString(
                            RUC,
                            ""
                    );

            // A missing entry returns empty without touching the keystore; a value that fails to
            // decrypt is caught below and also yields empty, so callers cannot tell missing from
            // unreadable.
            if (valor == null || valor.isEmpty())
                return "";

            return descifrar(valor);

        } catch (Exception e) {

            Log.e(
                    TAG,
                    "ERROR OBTENIENDO RUC",
                    e
            );

            return "";
        }
    }

    // ========== OBTENER USUARIO ==========

    public String getUsuario() {

        try {

            String valor =
                    preferences.getString(
                            USUARIO,
                            ""
                    );

            if (valor == null || valor.isEmpty())
                return "";

            return descifrar(valor);

        } catch (Exception e) {

            Log.e(
                    TAG,
                    "ERROR OBTENIENDO USUARIO",
                    e
            );

            return "";
        }
    }

    // ========== OBTENER CLAVE ==========

    public String getClave() {

        try {

            String valor =
                    preferences.getString(
                            CLAVE,
                            ""
                    );

            if (valor == null || valor.isEmpty())
                return "";

            return descifrar(valor);

        } catch (Exception e) {

            Log.e(
                    TAG,
                    "ERROR OBTENIENDO CLAVE",
                    e
            );

            return "";
        }
    }

    // ========== VERIFICAR CREDENCIALES ==========

    public boolean tieneCredenciales() {

        try {

            // Each getter decrypts separately, so this can do up to three keystore loads and
            // decryptions; the && chain stops at the first empty value.
            return !getRuc().isEmpty()
                    &&
                    !getUsuario().isEmpty()
                    &&
                    !getClave().isEmpty();

        } catch (Exception e) {

            Log.e(
                    TAG,
                    "ERROR VERIFICANDO CREDENCIALES",
                    e
            );

            return false;
        }
    }

    // ========== ELIMINAR CREDENCIALES =========

    public void limpiar() {

        try {

            // clear() removes every entry in this file but leaves the keystore key, so credentials
            // saved afterwards reuse the same key.
            preferences.edit()

                    .clear()

                    .apply();

            Log.d(
                    TAG,
                    "Credenciales eliminadas"
            );

        } catch (Exception e) {

            Log.e(
                    TAG,
                    "ERROR LIMPIANDO CREDENCIALES",
                    e
            );
        }
    }

    // ========== CIFRAR CON GCM ==========

    private String cifrar(String texto)

            throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableEntryException,
            CertificateException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        if (texto == null) {

            texto = "";
        }

        // The key is looked up again on every call, which reloads the keystore each time.
        SecretKey key =

                obtenerClaveSegura();

        Cipher cipher =

                Cipher.getInstance(
                        TRANSFORMATION
                );

        // No IV is passed, so the Keystore cipher generates a fresh random one for this
        // encryption; it must be read back and stored with the data.
        cipher.init(

                Cipher.ENCRYPT_MODE,

                key
        );

        byte[] iv =

                cipher.getIV();

        byte[] cifrado =

                cipher.doFinal(

                        texto.getBytes(

                                StandardCharsets.UTF_8
                        )
                );

        // Layout is IV then ciphertext with the GCM tag appended; a 5-byte UTF-8 value gives 12 +
        // 5 + 16 = 33 bytes, which Base64 encodes to 44 characters.
        byte[] resultado =

                new byte[
                        iv.length +
                                cifrado.length
                        ];

        System.arraycopy(

                iv,

                0,

                resultado,

                0,

                iv.length
        );

        System.arraycopy(

                cifrado,

                0,

                resultado,

                iv.length,

                cifrado.length
        );

        // NO_WRAP keeps the value free of line breaks and matches the NO_WRAP decode in descifrar.
        return Base64.encodeToString(

                resultado,

                Base64.NO_WRAP
        );
    }

    // ========== DESCIFRAR CON GCM ==========

    private String descifrar(String textoCifrado)
            throws Exception {

        if (textoCifrado == null ||
                textoCifrado.isEmpty()) {

            return "";
        }

        byte[] datos =

                Base64.decode(

                        textoCifrado,

                        Base64.NO_WRAP
                );

        // Must equal the IV length cifrar gets from the Keystore cipher, because the split below
        // relies on it.
        int ivLength = 12;

        // At least one byte after the IV is required here; a genuine entry also carries the
        // 16-byte tag, so shorter input fails later in doFinal.
        if (datos.length <= ivLength) {

            throw new Exception(
                    "Datos cifrados inválidos"
            );
        }

        byte[] iv =

                new byte[ivLength];

        System.arraycopy(

                datos,

                0,

                iv,

                0,

                ivLength
        );

        byte[] cifrado =

                new byte[

                        datos.length -
                                ivLength
                        ];

        System.arraycopy(

                datos,

                ivLength,

                cifrado,

                0,

                cifrado.length
        );

        SecretKey key =

                obtenerClaveSegura();

        Cipher cipher =

                Cipher.getInstance(
                        TRANSFORMATION
                );

        // The spec supplies the stored IV and the expected tag length so GCM can verify the data.
        cipher.init(

                Cipher.DECRYPT_MODE,

                key,

                new GCMParameterSpec(

                        GCM_TAG_LENGTH,

                        iv
                )
        );

        // doFinal checks the tag; if the data or key changed it throws AEADBadTagException instead
        // of returning wrong text, and the getter turns that into an empty string.
        byte[] textoPlano =

                cipher.doFinal(
                        cifrado
                );

        return new String(

                textoPlano,

                StandardCharsets.UTF_8
        );
    }

    // ========== OBTENER CLAVE SEGURA =========

    private SecretKey obtenerClaveSegura()

            throws IOException,
            InvalidAlgorithmParameterException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableEntryException,
            CertificateException {

        KeyStore keyStore =

                KeyStore.getInstance(
                        KEYSTORE
                );

        // AndroidKeyStore must be loaded before use and takes no input stream, hence null.
        keyStore.load(null);

        if (keyStore.containsAlias(
                KEY_ALIAS)) {

            // No protection parameter is needed for Keystore entries; the cast expects a
            // secret-key entry under this alias.
            KeyStore.SecretKeyEntry entry =

                    (KeyStore.SecretKeyEntry)

                            keyStore.getEntry(

                                    KEY_ALIAS,

                                    null
                            );

            // If no entry can be read, a new key is generated under the same alias, replacing any
            // old one, so earlier stored values can no longer be decrypted.
            if (entry != null) {

                return entry.getSecretKey();
            }
        }

        KeyGenerator keyGenerator =

                KeyGenerator.getInstance(

                        KeyProperties.KEY_ALGORITHM_AES,

                        KEYSTORE
                );

        // The key allows only GCM without padding at 256 bits, matching TRANSFORMATION; no
        // user-authentication requirement is set, so it is usable without a biometric check.
        KeyGenParameterSpec spec =

                new KeyGenParameterSpec.Builder(

                        KEY_ALIAS,

                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT
                )

                        .setBlockModes(

                                KeyProperties.BLOCK_MODE_GCM
                        )

                        .setEncryptionPaddings(

                                KeyProperties.ENCRYPTION_PADDING_NONE
                        )

                        .setKeySize(256)

                        .build();

        keyGenerator.init(spec);

        return keyGenerator.generateKey();
    }
}
