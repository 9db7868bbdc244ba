// Stand-in helper (no server of its own): the request and answer objects shared by the stand-ins of
// the SUNAT portal (Portal.java) and of the app's PHP backend (Backend.java).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Http {
  private Http() {
  }

  /** One request: host (no port), path, query and form parameters, JSON body, cookies. */
  static final class Req {
    String method;
    String host;
    String path;
    String body = "";
    Map<String, Object> json;          // top-level JSON object of the body, when there is one
    final Map<String, List<String>> params = new LinkedHashMap<>(); // query + form, in order
    final Map<String, String> cookies = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    static Req from(HttpExchange ex) throws IOException {
      Req r = new Req();
      r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
      URI uri = ex.getRequestURI();
      String host = ex.getRequestHeaders().getFirst("Host");
      if (host == null) host = uri.getHost();
      if (host == null) host = "";
      int colon = host.indexOf(':');
      r.host = (colon >= 0 ? host.substring(0, colon) : host).toLowerCase(Locale.ROOT);
      r.path = uri.getRawPath() == null ? "/" : URLDecoder.decode(uri.getRawPath(), StandardCharsets.UTF_8);
      ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
      decodeForm(uri.getRawQuery(), r.params);
      try (InputStream in = ex.getRequestBody()) {
        r.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      String ct = r.headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
      String t = r.body.trim();
      if (t.startsWith("{") || t.startsWith("[")) {
        try {
          Object o = Json.parse(t);
          if (o instanceof Map) r.json = (Map<String, Object>) o;
        } catch (RuntimeException e) {
          r.json = null;
        }
      } else if (ct.contains("x-www-form-urlencoded") || (!t.isEmpty() && t.contains("="))) {
        decodeForm(r.body, r.params);
      }
      List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
      if (cookieHeaders != null) {
        for (String h : cookieHeaders) {
          for (String part : h.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) r.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
          }
        }
      }
      return r;
    }

    static void decodeForm(String raw, Map<String, List<String>> into) {
      if (raw == null || raw.isEmpty()) return;
      for (String pair : raw.split("&")) {
        if (pair.isEmpty()) continue;
        int eq = pair.indexOf('=');
        String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
        String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
      }
    }

    /** First value of a query/form parameter or top-level JSON key (names compared ignoring case). */
    String raw(String name) {
      for (Map.Entry<String, List<String>> e : params.entrySet()) {
        if (e.getKey().equalsIgnoreCase(name)) return e.getValue().get(0);
      }
      if (json != null) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
          if (e.getKey().equalsIgnoreCase(name) && e.getValue() != null) return str(e.getValue());
        }
      }
      return null;
    }

    /** The first of several parameter names that is present, else "". */
    String p(String... names) {
      for (String n : names) {
        String v = raw(n);
        if (v != null) return v.trim();
      }
      return "";
    }

    int pInt(String... names) {
      return toInt(p(names));
    }
  }

  static String str(Object v) {
    if (v == null) return "";
    if (v instanceof Double) {
      double d = (Double) v;
      if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
    }
    return String.valueOf(v);
  }

  static int toInt(String s) {
    try {
      return (int) Double.parseDouble(s.trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  static double toDouble(Object v) {
    try {
      return Double.parseDouble(str(v).replace(",", "").trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  /** Value of a key of a JSON object, the first of several names present (ignoring case). */
  static Object get(Map<String, Object> m, String... names) {
    if (m == null) return null;
    for (String n : names) {
      for (Map.Entry<String, Object> e : m.entrySet()) {
        if (e.getKey().equalsIgnoreCase(n) && e.getValue() != null) return e.getValue();
      }
    }
    return null;
  }

  /** One answer. */
  static final class Resp {
    int status = 200;
    byte[] body = new byte[0];
    final Map<String, List<String>> headers = new LinkedHashMap<>();

    Resp header(String k, String v) {
      headers.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
      return this;
    }

    static Resp text(int status, String contentType, String text, Charset cs) {
      Resp r = new Resp();
      r.status = status;
      r.body = text.getBytes(cs);
      r.header("Content-Type", contentType + "; charset=" + cs.name());
      return r;
    }

    static Resp html(String html) {
      return html(200, html);
    }

    static Resp html(int status, String html) {
      return text(status, "text/html", html, StandardCharsets.UTF_8);
    }

    static Resp json(Object value) {
      return json(200, value);
    }

    static Resp json(int status, Object value) {
      return text(status, "application/json", value instanceof String ? (String) value : Json.write(value),
          StandardCharsets.UTF_8);
    }

    static Resp pdf(byte[] pdf, String fileName) {
      Resp r = new Resp();
      r.body = pdf;
      r.header("Content-Type", "application/pdf");
      r.header("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
      return r;
    }

    static Resp redirect(String location) {
      Resp r = new Resp();
      r.status = 302;
      r.header("Location", location);
      return r;
    }
  }

  static String esc(String s) {
    if (s == null) return "";
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
