// Stand-in entry point for the two servers the app talks to and that can't be had here: the SUNAT
// portal (Portal.java) and the app's PHP backend (Backend.java). It runs in-process: a proxy on
// 127.0.0.1 that answers "CONNECT host:443" and pipes the bytes to an in-process HttpsServer, and
// forwards plain http requests to an in-process HttpServer; both dispatch on the Host header.
// start() sets https.proxyHost/Port and http.proxyHost/Port so the app's unchanged addresses reach it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
  private StandIns() {
  }

  static final Set<String> BACKEND_HOSTS = Set.of("api-server.example", "app-server.example", "servicio.example",
      "servidor.example", "sync-server.example", "sync.example", "api.example");

  private static ServerSocket proxy;
  private static HttpsServer https;
  private static HttpServer http;
  private static ExecutorService pool;
  private static final Set<Socket> SOCKETS = ConcurrentHashMap.newKeySet();
  private static int lastPort;

  /**
  * Starts the stand-ins (once) and points the JVM's proxy settings at them; returns the proxy
  * port. Key store: system property standin.keystore (default target/standin/standin.p12),
  * password standin.storepass (default changeit); make it with stubs/keys.sh.
  */
  public static synchronized int start() {
    if (proxy != null) return proxy.getLocalPort();
    try {
      InetAddress lo = InetAddress.getByName("127.0.0.1");
      pool = Executors.newCachedThreadPool(r -> daemon(r, "standin"));
      https = HttpsServer.create(new InetSocketAddress(lo, 0), 64);
      https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
      https.createContext("/", StandIns::serve);
      https.setExecutor(pool);
      https.start();
      http = HttpServer.create(new InetSocketAddress(lo, 0), 64);
      http.createContext("/", StandIns::serve);
      http.setExecutor(pool);
      http.start();
      proxy = new ServerSocket();
      proxy.setReuseAddress(true);
      try {
        proxy.bind(new InetSocketAddress(lo, lastPort), 64); // same port as before a stop(), when free
      } catch (IOException busy) {
        proxy.close();
        proxy = new ServerSocket();
        proxy.bind(new InetSocketAddress(lo, 0), 64);
      }
      lastPort = proxy.getLocalPort();
      ServerSocket server = proxy;
      daemon(() -> accept(server), "standin-proxy").start();
    } catch (Exception e) {
      stop();
      throw new IllegalStateException("stand-ins could not start: " + e, e);
    }
    String port = String.valueOf(lastPort);
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", port);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", port);
    return lastPort;
  }

  /** Stops everything; requests fail until start() is called again (the proxy settings stay). */
  public static synchronized void stop() {
    try {
      if (proxy != null) proxy.close();
    } catch (IOException ignored) { // already closed
    }
    proxy = null;
    for (Socket s : SOCKETS) close(s);
    SOCKETS.clear();
    if (https != null) https.stop(0);
    if (http != null) http.stop(0);
    https = null;
    http = null;
    if (pool != null) pool.shutdownNow();
    pool = null;
  }

  /** Adds a mailbox message for a taxpayer (see Data.addMensaje); returns its codMensaje. */
  public static int addMensaje(String ruc, int tipoMsj, String asunto, String html, String attachmentName) {
    return Data.addMensaje(ruc, tipoMsj, asunto, html, attachmentName);
  }

  /** Drops every SUNAT session, as the portal does when sessions time out. */
  public static void expireSunatSessions() {
    synchronized (Data.LOCK) {
      Portal.SESSIONS.clear();
    }
  }

  public static void main(String[] args) throws InterruptedException {
    int port = start();
    System.out.println("stand-ins: proxy on 127.0.0.1:" + port + " (use it as http and https proxy)");
    Thread.currentThread().join();
  }

  // ----------------------------------------------------------------------------- TLS

  private static SSLContext sslContext() throws Exception {
    String path = System.getProperty("standin.keystore", "target/standin/standin.p12");
    char[] pass = System.getProperty("standin.storepass", "changeit").toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(path)) {
      ks.load(in, pass);
    } catch (IOException e) {
      throw new IOException("key store " + path + " not readable (run: bash stubs/keys.sh DIR): " + e.getMessage(), e);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, pass);
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    return ctx;
  }

  // ----------------------------------------------------------------------------- proxy

  private static void accept(ServerSocket server) {
    while (!server.isClosed()) {
      try {
        Socket c = server.accept();
        SOCKETS.add(c);
        ExecutorService p = pool;
        if (p == null) { close(c); continue; }
        p.execute(() -> tunnel(c));
      } catch (IOException | RuntimeException e) {
        if (server.isClosed()) return;
      }
    }
  }

  /** Reads the request head; CONNECT goes to the HttpsServer, anything else (plain http) to the HttpServer. */
  private static void tunnel(Socket client) {
    Socket target = null;
    try {
      InputStream in = client.getInputStream();
      byte[] head = readHead(in);
      String text = new String(head, StandardCharsets.ISO_8859_1);
      String first = text.substring(0, Math.max(0, text.indexOf("\r\n")));
      HttpsServer hs = https;
      HttpServer h = http;
      if (hs == null || h == null || first.isEmpty()) { close(client); return; }
      boolean connect = first.regionMatches(true, 0, "CONNECT ", 0, 8);
      target = new Socket(InetAddress.getByName("127.0.0.1"),
          connect ? hs.getAddress().getPort() : h.getAddress().getPort());
      SOCKETS.add(target);
      OutputStream out = client.getOutputStream();
      if (connect) {
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
      } else {
        target.getOutputStream().write(head);
      }
      Socket t = target;
      daemon(() -> pipe(t, client), "standin-pipe").start();
      pipe(client, target);
    } catch (IOException | RuntimeException e) {
      close(client);
      if (target != null) close(target);
    }
  }

  private static byte[] readHead(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int matched = 0, c;
    while (matched < 4 && (c = in.read()) >= 0) {
      b.write(c);
      matched = (c == '\r' && (matched == 0 || matched == 2)) || (c == '\n' && (matched == 1 || matched == 3)) ? matched + 1 : 0;
      if (b.size() > 65536) throw new IOException("request head too long");
    }
    return b.toByteArray();
  }

  /** Copies one direction of a connection; when either side ends, both sockets are closed. */
  private static void pipe(Socket from, Socket to) {
    try {
      InputStream in = from.getInputStream();
      OutputStream out = to.getOutputStream();
      byte[] buf = new byte[16384];
      int n;
      while ((n = in.read(buf)) >= 0) {
        out.write(buf, 0, n);
        out.flush();
      }
    } catch (IOException ignored) { // the other side went away
    } finally {
      close(from);
      close(to);
    }
  }

  private static Thread daemon(Runnable r, String name) {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    return t;
  }

  private static void close(Socket s) {
    try {
      s.close();
    } catch (IOException ignored) { // nothing to do
    }
    SOCKETS.remove(s);
  }

  // ----------------------------------------------------------------------------- dispatch

  private static void serve(HttpExchange ex) throws IOException {
    Http.Resp resp;
    try {
      Http.Req r = Http.Req.from(ex);
      synchronized (Data.LOCK) {
        if (r.host.endsWith(".sunat.gob.pe")) resp = Portal.handle(r);
        else if (BACKEND_HOSTS.contains(r.host)) resp = Backend.handle(r);
        else resp = Http.Resp.html(404, "<html><body>Unknown host " + Http.esc(r.host) + "</body></html>");
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      resp = Http.Resp.html(500, "<html><body>Error: " + Http.esc(String.valueOf(e)) + "</body></html>");
    }
    for (Map.Entry<String, List<String>> h : resp.headers.entrySet()) {
      for (String v : h.getValue()) ex.getResponseHeaders().add(h.getKey(), v);
    }
    boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
    ex.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
    if (!head && resp.body.length > 0) {
      try (OutputStream os = ex.getResponseBody()) {
        os.write(resp.body);
      }
    }
    ex.close();
  }
}
