// Stand-in for Android's "AndroidKeyStore" JCA provider, which the host (a plain JVM under
// Robolectric) lacks. SecureSession makes its AES key there (KeyGenerator "AES" of provider
// "AndroidKeyStore", given a KeyGenParameterSpec) and finds it again by alias (KeyStore
// "AndroidKeyStore", load(null), getEntry(alias, null)). Here a key is an ordinary AES key kept in
// memory under its alias for the run; nothing is hardware-backed. install() puts the provider in
// place: the start harness and the tests call it, as they call StandIns.start().
package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStore extends Provider {
  static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

  private AndroidKeyStore() {
    super("AndroidKeyStore", "1.0", "stand-in for Android's key store");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", Generator.class.getName());
  }

  /** Adds the provider to the JVM's providers, once. */
  public static synchronized void install() {
    if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStore());
  }

  /** Makes the key a KeyGenParameterSpec asks for and keeps it under the spec's alias. */
  public static final class Generator extends KeyGeneratorSpi {
    private String alias;
    private int bits;

    @Override
    protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
      // read by name: the spec is an Android class of Robolectric's sandbox, not of this class's loader
      try {
        alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
        int size = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
        bits = size > 0 ? size : 128; // Android's default size for AES
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("a KeyGenParameterSpec is needed, not " + spec, e);
      }
    }

    @Override
    protected void engineInit(SecureRandom random) {
      throw new IllegalStateException("a KeyGenParameterSpec is needed");
    }

    @Override
    protected void engineInit(int keysize, SecureRandom random) {
      throw new IllegalStateException("a KeyGenParameterSpec is needed");
    }

    @Override
    protected SecretKey engineGenerateKey() {
      if (alias == null) throw new IllegalStateException("a KeyGenParameterSpec is needed");
      byte[] b = new byte[bits / 8];
      new SecureRandom().nextBytes(b);
      SecretKey key = new SecretKeySpec(b, "AES");
      KEYS.put(alias, key);
      return key;
    }
  }

  /** The keys made so far, by alias; it holds no certificates and is never written anywhere. */
  public static final class Store extends KeyStoreSpi {
    @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
      SecretKey key = KEYS.get(alias);
      return key == null ? null : new KeyStore.SecretKeyEntry(key);
    }

    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    @Override public int engineSize() { return KEYS.size(); }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public Date engineGetCreationDate(String alias) { return null; }
    @Override public void engineLoad(InputStream in, char[] password) { } // the keys live in memory for the run

    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { refuse(); }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { refuse(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { refuse(); }
    @Override public void engineStore(OutputStream out, char[] password) { refuse(); }

    private static void refuse() {
      throw new UnsupportedOperationException("keys come from the key generator and stay in memory");
    }
  }
}
