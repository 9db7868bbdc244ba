// Stand-in for the SUNAT portal (hosts api-seguridad.sunat.gob.pe, e-menu.sunat.gob.pe,
// ww1.sunat.gob.pe, ww3.sunat.gob.pe): SOL sign-in, menus, RH receipts (emission, lists, PDF,
// revert), RUC data, Ficha RUC, declarations, 1609, mailbox, ITF, contributions, deductible
// expenses. Answers are computed from Data. Where the app's client code is missing, the form
// chosen is described at the handler ("FORM CHOSEN").
package standin;

import standin.Data.Attachment;
import standin.Data.Declaration;
import standin.Data.Gasto;
import standin.Data.Message;
import standin.Data.Receipt;
import standin.Data.Taxpayer;
import standin.Http.Req;
import standin.Http.Resp;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static standin.Data.DMY;
import static standin.Data.DMYHM;
import static standin.Data.YM;
import static standin.Data.taxpayer;
import static standin.Http.esc;
import static standin.Json.obj;

/**
 * Answers from this stub keep state only in static in-memory collections: sessions, emitted
 * receipts, reversions, 1609 requests and read marks. No session here ever expires. The real
 * portal keeps filed data on its servers and ends idle SOL sessions.
 */
final class Portal {
  private Portal() {
  }

  static final String LOGIN_PAGE = "https://api-seguridad.sunat.gob.pe/v1/clientessol/menu/oauth2/loginMenuSol";
  static final String COOKIE = "ITMENUSESSION";

  /** A signed-in SOL session, found by its ITMENUSESSION cookie. */
  static final class Session {
    Taxpayer t;
    int rhStep; // RH emission: last step done (0 none .. 4 amounts captured)
    final Map<String, String> rh = new HashMap<>();
    Receipt last; // saved by the last GrabaReciboHonorarios
    final Map<String, String> forms1609 = new HashMap<>(); // token -> "ejercicio|fecinicio"
  }

  static final Map<String, Session> SESSIONS = new HashMap<>();
  private static final SecureRandom RANDOM = new SecureRandom();

  static String randomDigits(int n) {
    StringBuilder sb = new StringBuilder().append(1 + RANDOM.nextInt(9));
    while (sb.length() < n) sb.append(RANDOM.nextInt(10));
    return sb.toString();
  }

  static Resp handle(Req r) {
    String h = r.host, p = r.path;
    if (h.equals("api-seguridad.sunat.gob.pe")) {
      return p.endsWith("/j_security_check") && r.method.equals("POST") ? login(r) : loginPage(401, "");
    }
    if (p.startsWith("/ol-ti-itfisdenreg/")) return datosRuc(r);
    Session s = SESSIONS.get(r.cookies.getOrDefault(COOKIE, ""));
    // FORM CHOSEN without a session (or an expired one): 302 to the sign-in page, which answers 401.
    if (s == null) return Resp.redirect(LOGIN_PAGE + "?originalUrl=" + URLEncoder.encode("https://" + h + p, StandardCharsets.UTF_8));
    if (h.equals("e-menu.sunat.gob.pe")) {
      if (p.equals("/cl-ti-itmenu/AutenticaMenuInternet.htm")) return Resp.redirect("https://e-menu.sunat.gob.pe/cl-ti-itmenu/MenuInternet.htm");
      if (p.equals("/cl-ti-itmenu/MenuInternet.htm")) return menu(r, s);
    }
    switch (h + p) {
      case "ww1.sunat.gob.pe/ol-ti-itreciboelectronico/cpelec001Alias": return recibos(r, s);
      case "ww1.sunat.gob.pe/ol-ti-itmoddatruc/mruc021Alias": return fichaRuc(r, s);
      case "ww1.sunat.gob.pe/cl-ti-itdeclpagcon-mepeco/cdpS01Alias": return declaraciones(r, s);
      case "ww1.sunat.gob.pe/cl-ti-itdeclpagcon-mepeco/comprobante.jsp":
      case "ww3.sunat.gob.pe/cl-ti-itconsrenta/detalle.jsp": return constancia(s, r.p("numOrden", "norden"), r.p("formulario"));
      case "ww3.sunat.gob.pe/cl-ti-itconsrenta/srS01Alias": return consRenta(r, s);
      case "ww1.sunat.gob.pe/ol-ti-itsusprenta/srS01Alias": return suspension(r, s);
      case "ww1.sunat.gob.pe/ol-ti-itsusprenta/Constancia.jsp": return constancia1609(r, s);
      case "ww1.sunat.gob.pe/cl-at-itconitf/sci01Alias": return itf(r, s);
      case "ww1.sunat.gob.pe/cl-ti-itinfocontr/consulta.htm": return contribuciones(r, s);
      case "ww1.sunat.gob.pe/ol-ti-itgastosdeducibles/consulta.htm": return gastos(r, s);
      default:
        if ((h + p).startsWith("ww1.sunat.gob.pe/ol-ti-itvisornoti/visor/")) return buzon(r, s, p.substring(25));
        return err(404, "La pagina solicitada no existe.");
    }
  }

  static String page(String title, String body) {
    return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h2>"
        + esc(title) + "</h2>" + body + "</body></html>";
  }

  static Resp ok(String title, String body) {
    return Resp.html(page(title, body));
  }

  static Resp err(int status, String msg) {
    return Resp.html(status, page("Error", "<p class=\"error\" id=\"mensaje\">" + esc(msg) + "</p>"));
  }

  static String fmt(double d) {
    return Json.money(d);
  }

  static String td(String cls, String v) {
    return "<td class=\"" + cls + "\">" + esc(v) + "</td>";
  }

  static LocalDate date(String s) {
    try {
      return s == null || s.isBlank() ? null : s.contains("-") ? LocalDate.parse(s.trim()) : LocalDate.parse(s.trim(), DMY);
    } catch (RuntimeException e) {
      return null;
    }
  }

  static boolean out(LocalDate d, LocalDate from, LocalDate to) {
    return from != null && d.isBefore(from) || to != null && d.isAfter(to);
  }

  // ------------------------------------------------------------------ sign-in, menus, RUC data

  /**
   * POST j_security_check (SunatRHClient.login's form). tipo 2: custom_ruc + j_username (any case) + j_password;
   * tipo 1: dni (or j_username) + j_password. Right: Set-Cookie ITMENUSESSION (Domain=.sunat.gob.pe), 302 to
   * originalUrl if a portal page, else AutenticaMenuInternet.htm -> 302 menu (200). Wrong: 401 sign-in page.
   */
  static Resp login(Req r) {
    String user = r.p("j_username"), doc = r.p("dni").isEmpty() ? user : r.p("dni");
    Taxpayer t = null;
    if (r.p("tipo").equals("1")) {
      for (Taxpayer x : Data.TAXPAYERS.values()) if (x.user != null && doc.equals(x.dni)) t = x;
    } else {
      t = taxpayer(r.p("custom_ruc"));
      if (t != null && (t.user == null || !t.user.equalsIgnoreCase(user))) t = null;
    }
    if (t == null || !t.password.equals(r.p("j_password"))) {
      return loginPage(401, "El n&uacute;mero de RUC, usuario o clave SOL ingresados son incorrectos.");
    }
    Session s = new Session();
    s.t = t;
    String id = randomDigits(12) + Long.toHexString(System.nanoTime());
    SESSIONS.put(id, s);
    String target = r.p("originalUrl");
    if (!target.matches("https://(e-menu|ww1|ww3)\\.sunat\\.gob\\.pe/.*")) target = "https://e-menu.sunat.gob.pe/cl-ti-itmenu/AutenticaMenuInternet.htm";
    return Resp.redirect(target).header("Set-Cookie", COOKIE + "=" + id + "; Domain=.sunat.gob.pe; Path=/; HttpOnly");
  }

  static Resp loginPage(int status, String error) {
    return Resp.html(status, page("SUNAT - Operaciones en Linea", "<p id=\"error\">" + error + "</p><form method=\"post\" "
        + "action=\"j_security_check\"><input name=\"custom_ruc\"><input name=\"j_username\"><input type=\"password\" name=\"j_password\"></form>"));
  }

  static final Map<String, String> OPTIONS = Map.of("11.5.1.1.2", "Emitir Recibo por Honorarios", "11.5.1.1.13", "Consultar RHE emitidos",
      "11.5.1.1.14", "Consultar RHE recibidos", "13.6.1.1.1", "Consulta ITF", "13.20.1.1.1", "Contribuciones y retenciones",
      "10.1.1.1.1", "Ficha RUC", "12.1.1.1.4", "Declaraciones y pagos", "13.15.1.1.1", "Suspension de retenciones 4ta categoria",
      "80.1.1.1.1", "Credenciales API");

  /**
   * MenuInternet.htm. FORM CHOSEN for the user data SunatService.login reads: without action (where sign-in
   * ends) the page has span#ruc, span#usuarioSol, span#nombreCompleto, span#dni and the same values in
   * var datosUsuario = {"ruc","usuarioSol","nombreCompleto","dni"}. action=execute&code=C: 200 for the codes
   * of OPTIONS, else 404; action=buzon: 200.
   */
  static Resp menu(Req r, Session s) {
    String action = r.p("action"), code = r.p("code");
    Taxpayer t = s.t;
    if (action.isEmpty()) {
      return ok("Menu SOL", "<div id=\"datosUsuario\"><span id=\"ruc\">" + t.ruc + "</span> <span id=\"usuarioSol\">" + esc(t.user)
          + "</span> <span id=\"nombreCompleto\">" + esc(t.name) + "</span> <span id=\"dni\">" + t.dni + "</span></div><script>"
          + "var datosUsuario = " + Json.write(obj("ruc", t.ruc, "usuarioSol", t.user, "nombreCompleto", t.name, "dni", t.dni)) + ";</script>");
    }
    if (action.equals("buzon")) return ok("Buzon SOL", "<div id=\"bandeja\"></div>");
    if (action.equals("execute") && OPTIONS.containsKey(code)) return ok(OPTIONS.get(code), "<div id=\"opcion\">" + code + "</div>");
    return err(404, "La opcion " + code + " no existe.");
  }

  /** itfisdenreg.htm?accion=obtenerDatosRuc&nroRuc=R (no session needed): JSON read as DatosJSONRUC and EmpresaSunatResponse. */
  static Resp datosRuc(Req r) {
    String ruc = r.p("nroRuc");
    if (!ruc.matches("\\d{11}")) return Resp.json(obj("message", "El numero de RUC " + ruc + " no es valido", "error", "RUC_INVALIDO"));
    Taxpayer t = taxpayer(ruc);
    if (t == null) return Resp.json(obj("message", "No existe el RUC " + ruc, "lista", List.of()));
    return Resp.json(obj("message", "success", "lista", List.of(obj("apenomdenunciado", t.name, "direstablecimiento", t.address,
        "iddepartamento", t.ubigeo.substring(0, 2), "desdepartamento", t.dep, "idprovincia", t.ubigeo.substring(2, 4),
        "desprovincia", t.prov, "iddistrito", t.ubigeo.substring(4), "desdistrito", t.dist, "estado", t.estado, "condicion", t.condicion))));
  }

  // ------------------------------------------------------------------ RH receipts

  static Resp recibos(Req r, Session s) {
    switch (r.p("accion")) {
      case "RHEDeduccion1":
        s.rh.clear();
        s.rhStep = 1;
        return ok("Emision de RHE", "<p>Deduccion: " + esc(r.p("deduccion")) + "</p>");
      case "VALIDATIPODOC": return rhPaso2(r, s);
      case "CapturaDatosReciboHonorariosIdentidad": return rhPaso3(r, s);
      case "CapturaDatosReciboHonorarios": return rhPaso4(r, s);
      case "GrabaReciboHonorarios": return rhGrabar(s);
      case "descargarrecibopdf1": return s.last == null ? err(404, "No hay un recibo emitido en esta sesion.") : rhPdf(s.last);
      case "CapturaCriterioBusqueda1": return rhLista(r, s, false);
      case "CapturaCriterioBusqueda2": return rhLista(r, s, true);
      case "verPdfRecibo": {
        Receipt x = findReceipt(r, s, true);
        return x == null ? err(404, "Recibo no encontrado.") : rhPdf(x);
      }
      case "RevertirRecibo": return rhRevertir(r, s);
      default: return ok("Recibos por Honorarios Electronicos", "<p>Seleccione una opcion.</p>");
    }
  }

  static Resp rhPaso2(Req r, Session s) {
    if (s.rhStep < 1) return err(400, "Debe iniciar la emision del recibo.");
    String tipdoc = r.p("tipdoc"), numdoc = r.p("numdoc");
    String pattern = Map.of("6", "(10|15|17|20)\\d{9}", "1", "\\d{8}", "4", "[A-Za-z0-9]{6,12}", "7", "[A-Za-z0-9]{6,12}").get(tipdoc);
    if (pattern == null || !numdoc.matches(pattern)) return err(400, "El tipo o numero de documento del usuario no es valido.");
    s.rh.put("tipdoc", tipdoc);
    s.rh.put("numdoc", numdoc);
    s.rh.put("formaPago", r.p("formaPago"));
    s.rhStep = 2;
    return ok("Emision de RHE", "<p>Documento valido: " + esc(numdoc) + "</p>");
  }

  static Resp rhPaso3(Req r, Session s) {
    if (s.rhStep < 2 || !r.p("numdoc").equals(s.rh.get("numdoc"))) return err(400, "Debe validar el documento del usuario.");
    if (r.p("nombrecliente").isEmpty()) return err(400, "Ingrese el nombre o razon social del usuario.");
    s.rh.put("nombre", r.p("nombrecliente"));
    s.rh.put("direccion", r.p("direccionUsuario"));
    s.rhStep = 3;
    return ok("Emision de RHE", "<p>Usuario del servicio: " + esc(r.p("nombrecliente")) + "</p>");
  }

  static Resp rhPaso4(Req r, Session s) {
    if (s.rhStep < 3) return err(400, "Debe ingresar los datos del usuario del servicio.");
    double total = Http.toDouble(r.p("total2")), ret = Http.toDouble(r.p("retencion2"));
    LocalDate f = date(r.p("fecemi"));
    if (f == null || f.isAfter(LocalDate.now())) return err(400, "La fecha de emision no es valida.");
    if (!r.p("gratuito").equals("1") && total <= 0) return err(400, "El monto del servicio debe ser mayor a cero.");
    if (ret < 0 || ret > total) return err(400, "El monto de la retencion no es valido.");
    if (!r.p("moneda").matches("PEN|USD")) return err(400, "Moneda no valida.");
    for (String k : new String[] {"motivo", "fecemi", "indretencion", "indpago", "mediopago", "moneda", "gratuito", "total2", "retencion2",
        "mto_aporte_snp", "mto_aporte_aporteafp", "mto_aporte_comisionafp", "mto_aporte_seguroafp"}) {
      s.rh.put(k, r.p(k));
    }
    s.rhStep = 4;
    return ok("Vista previa del RHE", "<table><tr><td>Usuario</td><td>" + esc(s.rh.get("nombre")) + "</td></tr><tr><td>Total</td><td>"
        + fmt(total) + "</td></tr><tr><td>Retencion</td><td>" + fmt(ret) + "</td></tr><tr><td>Neto</td><td>" + fmt(total - ret) + "</td></tr></table>");
  }

  static Resp rhGrabar(Session s) {
    if (s.rhStep < 4) return err(400, "No hay datos completos del recibo para grabar.");
    Map<String, String> d = s.rh;
    Receipt x = new Receipt();
    x.issuerRuc = s.t.ruc;
    x.numero = Data.nextNumero(s.t.ruc, x.serie);
    x.fecha = date(d.get("fecemi"));
    x.tipoDocCliente = d.get("tipdoc");
    x.docCliente = d.get("numdoc");
    x.nombreCliente = d.get("nombre");
    x.direccionCliente = d.get("direccion").isEmpty() ? "-" : d.get("direccion");
    x.descripcion = d.get("motivo");
    x.moneda = d.get("moneda");
    x.formaPago = d.get("formaPago");
    x.pagado = d.get("indpago").equals("01");
    x.medioPago = x.pagado ? d.get("mediopago") : "";
    x.retencion = d.get("indretencion").equals("01");
    x.gratuito = d.get("gratuito").equals("1");
    x.importe = Http.toDouble(d.get("total2"));
    x.retencionMonto = Http.toDouble(d.get("retencion2"));
    x.aporteSnp = Http.toDouble(d.get("mto_aporte_snp"));
    x.aporteAfp = Http.toDouble(d.get("mto_aporte_aporteafp"));
    x.comisionAfp = Http.toDouble(d.get("mto_aporte_comisionafp"));
    x.seguroAfp = Http.toDouble(d.get("mto_aporte_seguroafp"));
    Data.RECEIPTS.add(x);
    s.last = x;
    s.rh.clear();
    s.rhStep = 0;
    return ok("Recibo emitido", "<p id=\"mensaje\">Se emitio el Recibo por Honorarios Electronico <b id=\"numero\">" + x.numeroCompleto() + "</b></p>");
  }

  static String pdfName(Receipt x) {
    return "RHE" + x.issuerRuc + "-" + x.numeroCompleto() + ".pdf";
  }

  static Resp rhPdf(Receipt x) {
    Taxpayer e = taxpayer(x.issuerRuc);
    return Resp.pdf(Pdf.of("RECIBO POR HONORARIOS ELECTRONICO", List.of("Numero: " + x.numeroCompleto(), "Emisor: " + e.name,
        "RUC: " + e.ruc, "Fecha de emision: " + x.fecha.format(DMY), "Usuario: " + x.nombreCliente, "Documento: " + x.tipoDocCliente
        + " " + x.docCliente, "Descripcion: " + x.descripcion, "Total por honorarios: " + x.moneda + " " + fmt(x.importe),
        "Retencion (4ta categoria): " + fmt(x.retencionMonto), "Total neto recibido: " + x.moneda + " " + fmt(x.neto()),
        "Estado: " + x.estado)), pdfName(x));
  }

  /** The receipt named by serie + numero (or numeroDocumento=E001-3, optional rucEmisor) the session's taxpayer issued (or received). */
  static Receipt findReceipt(Req r, Session s, boolean alsoReceived) {
    String serie = r.p("serie", "num_serie"), numero = r.p("numero", "num_comprob"), full = r.p("numeroDocumento"), emisor = r.p("rucEmisor");
    if (full.contains("-")) {
      serie = full.substring(0, full.indexOf('-'));
      numero = full.substring(full.indexOf('-') + 1);
    }
    for (Receipt x : Data.RECEIPTS) {
      boolean mine = x.issuerRuc.equals(s.t.ruc) || alsoReceived && x.docCliente.equals(s.t.ruc);
      if (mine && x.serie.equalsIgnoreCase(serie) && numero.equals("" + x.numero) && (emisor.isEmpty() || emisor.equals(x.issuerRuc))) return x;
    }
    return null;
  }

  /**
   * FORM CHOSEN (request code missing): POST cpelec001Alias accion=RevertirRecibo, serie, numero (or
   * numeroDocumento=E001-3), motivo: 200 (estado becomes REVERTIDO) or 400 (not the session's, not found,
   * already reverted). accion=verPdfRecibo, same fields (+ rucEmisor if received): the PDF, its name in
   * Content-Disposition.
   */
  static Resp rhRevertir(Req r, Session s) {
    Receipt x = findReceipt(r, s, false);
    if (x == null) return err(400, "No se encontro el recibo indicado.");
    if (!x.estado.equals("NO ANULADO")) return err(400, "El recibo " + x.numeroCompleto() + " ya fue revertido.");
    x.estado = "REVERTIDO";
    return ok("Reversion de RHE", "<p id=\"mensaje\">El recibo " + x.numeroCompleto() + " fue revertido.</p><p id=\"estado\">REVERTIDO</p>");
  }

  static final String[] RH_COLUMNS = {"tipoDocumento", "serie", "numero", "numeroDocumento", "fechaEmision", "periodo", "estado",
      "tipoIdentificacion", "numeroIdentificacion", "razonSocial", "direccion", "descripcion", "moneda", "tipoRenta", "formaPago",
      "medioPago", "gratuito", "pagado", "retencion", "importe", "impuestoRenta", "aporteSNP", "aporteAFP", "comisionAFP", "seguroAFP",
      "rentaNeta", "montoPendientePago", "nombrePdf"};

  /**
   * POST cpelec001Alias accion=CapturaCriterioBusqueda1 (issued; SunatRHService's form) or ..2 (received;
   * FORM CHOSEN, same fields). Filters: fec_desde/fec_hasta (dd/MM/yyyy, blank = open), num_serie,
   * num_comprob, num_docide (other party), tipoestado (00 all, 01 NO ANULADO, 02 REVERTIDO). FORM CHOSEN for
   * the list: table#tablaRecibos, one tr.recibo per receipt (oldest first) whose td cells have as class the
   * ReciboHonorarios field they hold, in RH_COLUMNS order: tipoDocumento (RHE), serie, numero,
   * numeroDocumento (E001-3), fechaEmision (dd/MM/yyyy), periodo (yyyyMM), estado (NO ANULADO | REVERTIDO),
   * tipoIdentificacion (RUC, DNI, CE, PASAPORTE), numeroIdentificacion, razonSocial, direccion (the other
   * party: customer if issued, issuer if received), ..., gratuito/pagado/retencion (true|false), amounts
   * like 1500.00; span#totalRegistros holds the count.
   */
  static Resp rhLista(Req r, Session s, boolean received) {
    LocalDate from = date(r.p("fec_desde")), to = date(r.p("fec_hasta"));
    String serie = r.p("num_serie"), num = r.p("num_comprob"), doc = r.p("num_docide"), estado = r.p("tipoestado");
    List<Receipt> l = received ? Data.receivedBy(s.t.ruc) : Data.issuedBy(s.t.ruc);
    l.sort((a, b) -> a.fecha.equals(b.fecha) ? Integer.compare(a.numero, b.numero) : a.fecha.compareTo(b.fecha));
    StringBuilder sb = new StringBuilder("<table id=\"tablaRecibos\" border=\"1\"><tr>");
    for (String c : RH_COLUMNS) sb.append("<th>").append(c).append("</th>");
    int n = 0;
    for (Receipt x : l) {
      String other = received ? x.issuerRuc : x.docCliente;
      if (out(x.fecha, from, to) || !serie.isEmpty() && !serie.equalsIgnoreCase(x.serie) || !num.isEmpty() && !num.equals("" + x.numero)
          || !doc.isEmpty() && !doc.equals(other) || estado.equals("01") && !x.estado.equals("NO ANULADO")
          || estado.equals("02") && !x.estado.equals("REVERTIDO")) continue;
      Taxpayer e = taxpayer(x.issuerRuc);
      String[] v = {"RHE", x.serie, "" + x.numero, x.numeroCompleto(), x.fecha.format(DMY), x.fecha.format(YM), x.estado,
          received ? "RUC" : Map.of("6", "RUC", "1", "DNI", "4", "CE", "7", "PASAPORTE").getOrDefault(x.tipoDocCliente, x.tipoDocCliente),
          other, received ? e.name : x.nombreCliente, received ? e.address : x.direccionCliente, x.descripcion, x.moneda, "A",
          x.formaPago, x.medioPago, "" + x.gratuito, "" + x.pagado, "" + x.retencion, fmt(x.importe), fmt(x.retencionMonto),
          fmt(x.aporteSnp), fmt(x.aporteAfp), fmt(x.comisionAfp), fmt(x.seguroAfp), fmt(x.neto()), fmt(x.pagado ? 0 : x.neto()), pdfName(x)};
      sb.append("</tr><tr class=\"recibo\">");
      for (int i = 0; i < v.length; i++) sb.append(td(RH_COLUMNS[i], v[i]));
      n++;
    }
    return ok(received ? "Recibos por honorarios recibidos" : "Recibos por honorarios emitidos",
        sb + "</tr></table><p>Total de registros: <span id=\"totalRegistros\">" + n + "</span></p>");
  }

  // ------------------------------------------------------------------ Ficha RUC, declarations

  /** POST mruc021Alias: accion=REPORTEEC / DESCARGAREPO answer pages, accion=EXPORTPDF the Ficha RUC PDF. */
  static Resp fichaRuc(Req r, Session s) {
    Taxpayer t = s.t;
    if (!r.p("accion").equals("EXPORTPDF")) return ok("Ficha RUC", "<p>RUC " + t.ruc + "</p>");
    return Resp.pdf(Pdf.of("FICHA RUC : " + t.ruc, List.of("Razon social / Nombre: " + t.name, "Tipo de contribuyente: PERSONA NATURAL"
        + " CON NEGOCIO", "DNI: " + t.dni, "Estado del contribuyente: " + t.estado, "Condicion del domicilio fiscal: " + t.condicion,
        "Domicilio fiscal: " + t.address + " " + t.dep + " - " + t.prov + " - " + t.dist, "Actividad economica: OTRAS ACTIVIDADES "
        + "PROFESIONALES", "Fecha de emision: " + LocalDate.now().format(DMY))), "FichaRUC_" + t.ruc + ".pdf");
  }

  /**
   * GET cdpS01Alias?accion=lista&fechaDesde&fechaHasta (dd/MM/yyyy): table#tablaDeclaraciones, a
   * tr.declaracion per declaration presented in the range (newest first; td classes formulario, descripcion,
   * periodo, numOrden, fechaPresentacion, tributo, importe) with javascript:comprobante('FORM','NUMPRES',
   * 'NABONO','NUMORDEN'). POST accion=ComprobanteCons (numOrden, formulario): a page with an iframe src
   * comprobante.jsp?numOrden=.. (relative to the page); 404 when the order is not the session's.
   */
  static Resp declaraciones(Req r, Session s) {
    if (r.p("accion").equals("ComprobanteCons")) {
      Declaration d = findDecl(s, r.p("numOrden"), r.p("formulario"));
      if (d == null) return err(404, "No se encontro la declaracion.");
      return ok("Constancia de presentacion", "<iframe name=\"frmComprobante\" src=\"comprobante.jsp?numOrden="
          + d.numOrden + "&formulario=" + d.formulario + "\" width=\"100%\"></iframe>");
    }
    if (!r.p("accion").equals("lista")) return ok("Consulta de declaraciones y pagos", "<p>Ingrese el rango de fechas.</p>");
    LocalDate from = date(r.p("fechaDesde")), to = date(r.p("fechaHasta"));
    StringBuilder sb = new StringBuilder("<table id=\"tablaDeclaraciones\" border=\"1\"><tr><th>Formulario</th><th>Descripcion</th>"
        + "<th>Periodo</th><th>Numero de orden</th><th>Fecha de presentacion</th><th>Tributo</th><th>Importe</th><th></th></tr>");
    List<Declaration> l = new ArrayList<>(Data.declarations(s.t.ruc));
    l.sort((a, b) -> b.fecha.compareTo(a.fecha));
    for (Declaration d : l) {
      if (out(d.fecha, from, to)) continue;
      sb.append("<tr class=\"declaracion\">").append(td("formulario", d.formulario)).append(td("descripcion", d.descripcion))
          .append(td("periodo", d.periodo)).append(td("numOrden", "" + d.numOrden)).append(td("fechaPresentacion", d.fecha.format(DMY)))
          .append(td("tributo", d.tributo)).append(td("importe", fmt(d.importe))).append("<td><a href=\"javascript:comprobante('")
          .append(d.formulario).append("','").append(d.numPres).append("','").append(d.numNAbono).append("','").append(d.numOrden)
          .append("')\">Ver constancia</a></td></tr>");
    }
    return ok("Consulta de declaraciones y pagos", sb + "</table>");
  }

  static Declaration findDecl(Session s, String numOrden, String formulario) {
    for (Declaration d : Data.declarations(s.t.ruc)) {
      if (("" + d.numOrden).equals(numOrden) && (formulario.isEmpty() || formulario.equals(d.formulario))) return d;
    }
    return null;
  }

  /** comprobante.jsp?numOrden= (ww1) and detalle.jsp?norden= (ww3): the constancia of a declaration, ISO-8859-1 HTML. */
  static Resp constancia(Session s, String numOrden, String formulario) {
    Declaration d = findDecl(s, numOrden, formulario);
    if (d == null) return err(404, "No se encontro la declaracion.");
    StringBuilder sb = new StringBuilder("<html><head><title>Constancia</title></head><body><h3>CONSTANCIA DE PRESENTACI&Oacute;N</h3><table>");
    Map<String, String> rows = new LinkedHashMap<>();
    rows.put("RUC", s.t.ruc);
    rows.put("Raz&oacute;n social", esc(s.t.name));
    rows.put("Formulario", d.formulario);
    rows.put("Descripci&oacute;n", esc(d.descripcion));
    rows.put("Periodo", d.periodo);
    rows.put("N&uacute;mero de orden", "" + d.numOrden);
    rows.put("Fecha de presentaci&oacute;n", d.fecha.format(DMY));
    rows.put("Tributo", esc(d.tributo));
    rows.put("Importe pagado", fmt(d.importe));
    d.detalle.forEach((k, v) -> { if (!k.equals("x")) rows.put(k, v); });
    rows.forEach((k, v) -> sb.append("<tr><td>").append(k).append(":</td><td>").append(v).append("</td></tr>"));
    return Resp.text(200, "text/html", sb + "</table></body></html>", StandardCharsets.ISO_8859_1);
  }

  /** ww3 srS01Alias?ruc=&norden=&accion=consultar: a frameset whose frame src is detalle.jsp?... (relative to it) */
  static Resp consRenta(Req r, Session s) {
    String norden = r.p("norden");
    if (findDecl(s, norden, "") == null || !r.p("ruc").equals(s.t.ruc)) return err(404, "No se encontro la declaracion " + norden + ".");
    return Resp.html("<html><head><title>Consulta</title></head><frameset rows=\"100%\"><frame name=\"detalle\" "
        + "src=\"detalle.jsp?ruc=" + s.t.ruc + "&norden=" + norden + "\"></frameset></html>");
  }

  // ------------------------------------------------------------------ 1609

  /**
   * POST srS01Alias accion=fecha (fecejercicio dd/MM/yyyy): the form (inputs ruc, nombre, ejercicio, fecinicio,
   * token, montocuarta, montoquinta, retenciones). accion=grabarPosterior with them: accepted when montocuarta
   * + montoquinta <= the year's limit (a page linking Constancia.jsp?x=N; a 1609 entry among declarations),
   * else a refusal page without the link; a token the session was not given: 400.
   */
  static Resp suspension(Req r, Session s) {
    Taxpayer t = s.t;
    if (r.p("accion").equals("fecha")) {
      LocalDate f = date(r.p("fecejercicio", "fecactual"));
      if (f == null) return err(400, "Ingrese una fecha valida.");
      String token = randomDigits(10);
      s.forms1609.put(token, f.getYear() + "|" + f.format(DMY));
      StringBuilder form = new StringBuilder("<form name=\"frmSuspension\" method=\"post\" action=\"srS01Alias\">");
      String[][] hidden = {{"accion", "grabarPosterior"}, {"ruc", t.ruc}, {"nombre", t.name}, {"ejercicio", "" + f.getYear()},
          {"fecinicio", f.format(DMY)}, {"token", token}};
      for (String[] h : hidden) form.append("<input type=\"hidden\" name=\"").append(h[0]).append("\" value=\"").append(esc(h[1])).append("\">");
      form.append("Ingresos 4ta: <input type=\"text\" name=\"montocuarta\" value=\"\">Ingresos 5ta: <input type=\"text\" name=\"montoquinta\""
          + " value=\"0\">Retenciones: <input type=\"text\" name=\"retenciones\" value=\"0\"><input type=\"submit\" value=\"Grabar\"></form>");
      return ok("Solicitud de suspension de retenciones - Formulario 1609", form + "<p>Limite del ejercicio: S/ "
          + fmt(Data.tope1609(f.getYear())) + "</p>");
    }
    if (!r.p("accion").equals("grabarPosterior")) return ok("Suspension de retenciones 4ta categoria", "<p>Ingrese la fecha.</p>");
    String info = s.forms1609.get(r.p("token"));
    if (info == null) return err(400, "El formulario ha vencido, vuelva a ingresar.");
    int year = Integer.parseInt(info.substring(0, 4));
    double cuarta = Http.toDouble(r.p("montocuarta")), quinta = Http.toDouble(r.p("montoquinta")), limite = Data.tope1609(year);
    if (cuarta < 0 || quinta < 0 || cuarta + quinta > limite) {
      return ok("Solicitud no procede", "<p class=\"error\" id=\"mensaje\">Sus ingresos proyectados (S/ " + fmt(cuarta + quinta)
          + ") superan el limite de S/ " + fmt(limite) + " del ejercicio " + year + ". No procede la suspension.</p>");
    }
    s.forms1609.remove(r.p("token"));
    Declaration d = Data.decl(t.ruc, "1609", "SOLICITUD DE SUSPENSION DE RETENCIONES Y/O PAGOS A CUENTA 4TA CATEGORIA", "" + year,
        LocalDate.now(), "3041 RENTA 4TA CATEGORIA CUENTA PROPIA", 0);
    d.detalle.put("x", randomDigits(18));
    d.detalle.put("Fecha de inicio", info.substring(5));
    d.detalle.put("Ingresos 4ta categoria", fmt(cuarta));
    d.detalle.put("Ingresos 5ta categoria", fmt(quinta));
    d.detalle.put("Retenciones", fmt(Http.toDouble(r.p("retenciones"))));
    return ok("Solicitud registrada", "<p id=\"mensaje\">Su solicitud de suspension fue aceptada. <a href=\"Constancia.jsp?x="
        + d.detalle.get("x") + "\" target=\"_blank\">Ver constancia</a></p>");
  }

  static Resp constancia1609(Req r, Session s) {
    for (Declaration d : Data.declarations(s.t.ruc)) {
      if (!r.p("x").equals(d.detalle.get("x"))) continue;
      String html = "<html><head><title>Constancia 1609</title></head><body><h3>CONSTANCIA DE PRESENTACI&Oacute;N - SUSPENSI&Oacute;N DE "
          + "RETENCIONES</h3><table><tr><td>RUC:</td><td>" + s.t.ruc + "</td></tr><tr><td>Apellidos y nombres:</td><td>" + esc(s.t.name)
          + "</td></tr><tr><td>Ejercicio:</td><td>" + d.periodo + "</td></tr><tr><td>Fecha de presentaci&oacute;n:</td><td>"
          + d.fecha.format(DMY) + "</td></tr><tr><td>N&uacute;mero de operaci&oacute;n:</td><td>" + d.numOrden + "</td></tr><tr><td>Ingresos"
          + " 4ta categor&iacute;a:</td><td>" + d.detalle.get("Ingresos 4ta categoria") + "</td></tr><tr><td>Estado:</td><td>AUTORIZADO</td>"
          + "</tr></table></body></html>";
      return Resp.text(200, "text/html", html, StandardCharsets.ISO_8859_1);
    }
    return err(404, "Constancia no encontrada.");
  }

  // ------------------------------------------------------------------ mailbox

  /**
   * /ol-ti-itvisornoti/visor/: listNotiMenPag (JSON as RespuestaBuzonMensajes, newest first, 10 a page),
   * obtenerDetalleNotiMen (MensajeBuzonDetalle; marks it read), bajarArchivo/COD/x/y/RUC (the PDF),
   * consultarAlertas ({mensajesNoLeidos, notificacionesNoLeidas}), verDocumento?codMensaje (an indTexto 3 url).
   */
  static Resp buzon(Req r, Session s, String op) {
    String ruc = s.t.ruc;
    List<Message> mine = new ArrayList<>();
    int[] unread = new int[3];
    for (Message m : Data.MESSAGES) {
      if (!m.ruc.equals(ruc)) continue;
      mine.add(m);
      if (m.indEstado == 0) unread[m.tipoMsj]++;
    }
    if (op.equals("listNotiMenPag")) {
      int tipo = r.pInt("tipoMsj"), pageNo = Math.max(1, r.pInt("page"));
      mine.removeIf(m -> tipo != 0 && m.tipoMsj != tipo);
      mine.sort((a, b) -> b.fecha.compareTo(a.fecha));
      int pages = Math.max(1, (mine.size() + 9) / 10);
      List<Object> rows = new ArrayList<>();
      for (int i = (pageNo - 1) * 10; i < Math.min(mine.size(), pageNo * 10); i++) {
        Message m = mine.get(i);
        rows.add(obj("numPag", i + 1, "codMensaje", m.codMensaje, "indEstado", m.indEstado, "codCarpeta", "00", "indDesta", 0,
            "desAsunto", m.asunto, "codDepen", "0023", "codUsremisor", "SUNAT", "fecPublica", m.fecha.format(DMYHM),
            "fecEnvio", m.fecha.format(DMYHM), "indUrg", 0, "indAviso", 0, "numRuc", ruc, "indTipmsj", m.tipoMsj, "fecVigencia", "",
            "cantidadArchAdj", m.adjuntos.size(), "indTipgen", 1, "codEtiqueta", "", "indTexto", m.indTexto, "indMensaje", 1));
      }
      return Resp.json(obj("endPage", pages, "estadoRespuesta", "OK", "page", pageNo, "records", mine.size(), "rows", rows,
          "startPage", 1, "total", pages));
    }
    if (op.startsWith("bajarArchivo/")) {
      int cod = Http.toInt(op.split("/")[1]);
      for (Message m : mine) for (Attachment a : m.adjuntos) if (a.codArchivo == cod) return Resp.pdf(a.bytes, a.nombre);
      return err(404, "Archivo no encontrado.");
    }
    if (op.equals("consultarAlertas")) return Resp.json(obj("mensajesNoLeidos", unread[1], "notificacionesNoLeidas", unread[2]));
    Message m = null;
    for (Message x : mine) if (x.codMensaje == r.pInt("codigoMensaje", "codMensaje")) m = x;
    if (m == null) return err(404, "Mensaje no encontrado.");
    if (op.equals("verDocumento")) return ok(m.asunto, "<p>Documento notificado el " + m.fecha.format(DMYHM) + " al RUC " + ruc + ".</p>");
    if (!op.equals("obtenerDetalleNotiMen")) return err(404, "La pagina solicitada no existe.");
    boolean wasUnread = m.indEstado == 0;
    if (wasUnread) unread[m.tipoMsj]--;
    m.indEstado = 1;
    List<Object> att = new ArrayList<>();
    for (Attachment a : m.adjuntos) {
      if (a.listed) att.add(obj("codArchivo", a.codArchivo, "codMensaje", "" + m.codMensaje, "nomArchivo", a.nombre, "numEcm", "",
          "cntTamarch", a.bytes.length, "nomAdjunto", a.nombre, "idAnexo", "0", "numId", a.codArchivo, "indMensaje", "1",
          "sistema", "6", "tamanoArchivoFormat", (a.bytes.length + 1023) / 1024 + " KB"));
    }
    return Resp.json(obj("codMensaje", m.codMensaje, "registroEmisor", "", "mailEmisor", "", "nombreEmisor", "SUNAT",
        "codUsremisor", "SUNAT", "codUsuario", ruc + s.t.user, "nombUsuario", s.t.name, "codigoDepenUsuarioBean", "0023",
        "tipoDestino", 1, "objDestino", ruc, "codDepen", "0023", "codTipnotif", "", "desAsunto", m.asunto,
        "fecPublica", m.fecha.format(DMYHM), "fecVigencia", "", "fecEnvio", m.fecha.format(DMYHM), "fecEliminado", "",
        "archivoAdjunto", !att.isEmpty(), "indAlerta", "0", "indEstado", "1", "indUrg", 0, "indAviso", "0", "indTexto", "" + m.indTexto,
        "indTipGen", "1", "indTipmsj", "" + m.tipoMsj, "indDesta", 0, "msjMensaje", m.html, "msjAdicional", "", "listAttach", att,
        "updateLeido", wasUnread, "sistema", 6, "url", m.url, "fecLectura", LocalDateTime.now().format(DMYHM),
        "countNotiMen", List.of(unread[1], unread[2]), "codTipos", List.of("1", "2"), "tieneDocumentosAnexos", !att.isEmpty()));
  }

  // ------------------------------------------------------------------ ITF, contributions

  /**
   * FORM CHOSEN (SunatService's ITF methods are missing): after GET of the menu (code 13.6.1.1.1), POST (or
   * GET) https://ww1.sunat.gob.pe/cl-at-itconitf/sci01Alias with FiltroITF's fields accion=ppsiguiente,
   * ejercicio=yyyyMM, ejerciciofin=yyyyMM, numdocdec=RUC, tipdocdec=06 (400: bad periods or another RUC).
   * Answer: table#tablaITF, one tr.itf per movement (oldest first), td class = ITF field: tipoDocumento (06),
   * ruc + declarante (the reporting bank), periodo, codigoOperacion (13 deposit, 01 withdrawal), movimiento,
   * tipo (ABONO | CARGO), base, impuesto (like 2000.00), contribuyente (the taxpayer's name).
   */
  static Resp itf(Req r, Session s) {
    String from = r.p("ejercicio"), to = r.p("ejerciciofin"), doc = r.p("numdocdec");
    if (!from.matches("\\d{6}") || !to.matches("\\d{6}") || from.compareTo(to) > 0) return err(400, "Ingrese un rango de periodos valido (AAAAMM).");
    if (!doc.isEmpty() && !doc.equals(s.t.ruc)) return err(400, "Solo puede consultar la informacion de su RUC.");
    List<Data.Itf> l = new ArrayList<>();
    for (Data.Itf i : Data.ITF) if (i.ruc.equals(s.t.ruc) && i.periodo.compareTo(from) >= 0 && i.periodo.compareTo(to) <= 0) l.add(i);
    l.sort((a, b) -> a.periodo.compareTo(b.periodo));
    StringBuilder sb = new StringBuilder("<table id=\"tablaITF\" border=\"1\">");
    for (Data.Itf i : l) {
      sb.append("<tr class=\"itf\">").append(td("tipoDocumento", "06")).append(td("ruc", i.bancoRuc)).append(td("declarante", i.bancoNombre))
          .append(td("periodo", i.periodo)).append(td("codigoOperacion", i.codigoOperacion)).append(td("movimiento", i.movimiento))
          .append(td("tipo", i.tipo)).append(td("base", fmt(i.base))).append(td("impuesto", fmt(i.impuesto)))
          .append(td("contribuyente", s.t.name)).append("</tr>");
    }
    return ok("Consulta ITF", sb + "</table>");
  }

  /**
   * FORM CHOSEN (SunatService's methods and ContribucionesParser are missing): after GET of the menu (code
   * 13.20.1.1.1), GET or POST https://ww1.sunat.gob.pe/cl-ti-itinfocontr/consulta.htm?accion=reporteConsulta
   * &periodoDesde=yyyyMM&periodoHasta=yyyyMM (blank = open): JSON shaped as ContribucionesResponse
   * {documento, fechaHora, lista:[ContribucionRetencion's keys; ruc = employer], periodoDesde, periodoHasta,
   * ruc, trabajador, usuario}, for Gson as is.
   */
  static Resp contribuciones(Req r, Session s) {
    String from = r.p("periodoDesde", "desde"), to = r.p("periodoHasta", "hasta");
    List<Object> lista = new ArrayList<>();
    for (Data.Contrib c : Data.contribs(s.t.ruc)) {
      if (!from.isEmpty() && c.periodo.compareTo(from) < 0 || !to.isEmpty() && c.periodo.compareTo(to) > 0) continue;
      lista.add(obj("mto_base_imp", c.base, "cod_trib", c.codTrib, "empl", c.empleador, "fec_pres_form", c.fechaPres.format(DMY),
          "cod_formul", c.codFormul, "ind_exist_aseg", c.indAseg, "ind_novedad", c.indNovedad, "mto_aporta", c.monto,
          "num_orden", c.numOrden, "per_aporta", c.periodo, "ruc", c.empleadorRuc, "tributo", c.tributo));
    }
    return Resp.json(obj("documento", "DNI " + s.t.dni, "fechaHora", LocalDateTime.now().format(DMYHM), "lista", lista,
        "periodoDesde", from, "periodoHasta", to, "ruc", s.t.ruc, "trabajador", s.t.name, "usuario", s.t.user));
  }

  // ------------------------------------------------------------------ deductible expenses

  static final String[][] RUBROS = {{"HR", "HOTELES, RESTAURANTES Y BARES", "15"}, {"SP", "SERVICIOS PROFESIONALES Y OFICIOS", "30"},
      {"AI", "ALQUILER INMUEBLES", "30"}, {"ES", "APORTES ESSALUD - TRABAJADORES DEL HOGAR", "100"}};

  /**
   * FORM CHOSEN (SunatGastosDeduciblesService is missing): sign in as SunatRHClient does (own cookie jar;
   * originalUrl may name the page), then GET https://ww1.sunat.gob.pe/ol-ti-itgastosdeducibles/consulta.htm
   * ?anio=YYYY&accion=resumen: JSON array, one object per rubro, values quoted (rubro, montoMaximoDeducir,
   * porcentajeDeduccion "15 %", numComprobantes, montoTotal, montoTotalDeduccion, montoDeduccion);
   * accion=detalle&rubro=HR|AI: HTML with listaGastosDeduciblesHotelesRestaurantes |
   * listaGastosDeduciblesViviendaAlquiler = eval("[..single-quoted items..]"); rubro=SP|ES: JSON array;
   * accion=observados&rubro=XX: HTML with listaGastosDeduciblesObservados = [..] (amounts unquoted) and
   * listaInconsistencias = [{ID, VALUE}]. Each form is the one its SunatGastosDeduciblesParser method reads.
   * Deductions: HR 15 %, SP 30 % (of the RH received), AI 30 %, ES 100 %, together at most 3 UIT.
   */
  static Resp gastos(Req r, Session s) {
    int anio = r.pInt("anio") < 2000 ? LocalDate.now().getYear() : r.pInt("anio");
    String ruc = s.t.ruc, rubro = r.p("rubro").toUpperCase(), accion = r.p("accion");
    List<Object> out = new ArrayList<>();
    if (accion.equals("resumen")) {
      double cap = 3 * Data.uit(anio), left = cap;
      for (String[] rb : RUBROS) {
        double total = 0;
        for (Receipt x : rb[0].equals("SP") ? spReceipts(ruc, anio) : List.<Receipt>of()) total += x.importe;
        List<Gasto> l = items(ruc, rb[0], anio, false);
        for (Gasto g : l) total += g.monto;
        double bruta = Math.round(total * Double.parseDouble(rb[2])) / 100.0, ded = Math.min(bruta, left);
        left -= ded;
        out.add(obj("rubro", rb[1], "montoMaximoDeducir", fmt(cap), "porcentajeDeduccion", rb[2] + " %", "numComprobantes",
            "" + (l.size() + (rb[0].equals("SP") ? spReceipts(ruc, anio).size() : 0)), "montoTotal", fmt(total), "montoTotalDeduccion",
            fmt(bruta), "montoDeduccion", fmt(ded)));
      }
      return Resp.json(out);
    }
    if (accion.equals("observados")) {
      for (Gasto g : items(ruc, rubro, anio, true)) { // amounts are Doubles, so Json writes them unquoted
        out.add(obj("rucEmisor", g.rucEmisor, "desEmisor", g.razonSocial, "codCpe", g.codTipoDoc, "numCpe", g.serie + "-" + g.numero,
            "fecPago", g.fecha.format(DMY), "codMoneda", g.moneda, "codInconsitencia", g.inconsistencia, "desInconsitencia",
            Data.INCONSISTENCIAS.get(g.inconsistencia), "mtoOrigen", g.monto, "mtoOrigenFin", g.monto, "mtoOrigenFinSoles", g.monto,
            "mtoBaseDeduccion", g.monto, "mtoDeduccion", 0.0));
      }
      List<Object> inc = new ArrayList<>();
      new TreeMap<>(Data.INCONSISTENCIAS).forEach((k, v) -> inc.add(obj("ID", k, "VALUE", v)));
      return ok("Comprobantes observados", "<script>var listaGastosDeduciblesObservados = " + Json.write(out)
          + ";\nvar listaInconsistencias = " + Json.write(inc) + ";</script>");
    }
    if (!accion.equals("detalle") || !rubro.matches("HR|AI|SP|ES")) return err(400, "Consulta no valida.");
    if (rubro.equals("SP")) {
      for (Receipt x : spReceipts(ruc, anio)) {
        Taxpayer e = taxpayer(x.issuerRuc);
        out.add(obj("id", "" + (out.size() + 1), "ruc", ruc, "ruc_emisor", x.issuerRuc, "nombre", e.name, "codigo_tipo_documento", "02",
            "serie_documento", x.serie, "numero_documento", "" + x.numero, "fecha_documento", x.fecha.format(DMY), "monto_origen", x.importe,
            "monto_origen_fin_soles", x.importe, "monto_deduccion", Math.round(x.importe * 30) / 100.0, "moneda", x.moneda,
            "medio_pago", x.medioPago, "tipo_profesion", e.profesion));
      }
      return Resp.json(out);
    }
    double pct = Double.parseDouble(RUBROS[rubro.equals("HR") ? 0 : rubro.equals("AI") ? 2 : 3][2]) / 100;
    for (Gasto g : items(ruc, rubro, anio, false)) { // every value quoted; the ES keys and the HR/AI keys together
      String m = fmt(g.monto);
      out.add(obj("id", "" + (out.size() + 1), "ruc", ruc, "ruc_emisor", g.rucEmisor, "razon_social", g.razonSocial, "nombre_trabajador",
          g.razonSocial, "codigo_tipo_documento", g.codTipoDoc, "tipo_documento", g.tipoDoc, "serie_documento", g.serie,
          "numero_documento", g.numero, "fecha_documento", g.fecha.format(DMY), "periodo_tributario", g.fecha.format(YM), "moneda",
          g.moneda, "estado", "ACEPTADO", "monto_origen", m, "monto_origen_fin_soles", m, "mto_base_deduc", m, "aporte_origen", m,
          "aporte_soles", m, "monto_soles", m, "monto_deduccion", fmt(g.monto * pct), "monto_maximo_deducir", fmt(3 * Data.uit(anio))));
    }
    if (rubro.equals("ES")) return Resp.json(out);
    String list = Json.write(out).replace('"', '\''), var = rubro.equals("HR") ? "HotelesRestaurantes" : "ViviendaAlquiler";
    return ok("Gastos deducibles", "<script>var listaGastosDeducibles" + var + " = eval(\"" + list + "\");</script>");
  }

  static List<Gasto> items(String ruc, String rubro, int anio, boolean observed) {
    List<Gasto> l = new ArrayList<>(Data.GASTOS);
    l.removeIf(g -> !g.ruc.equals(ruc) || g.fecha.getYear() != anio || !rubro.isEmpty() && !g.rubro.equals(rubro)
        || (g.inconsistencia != null) != observed);
    return l;
  }

  static List<Receipt> spReceipts(String ruc, int anio) {
    List<Receipt> l = Data.receivedBy(ruc);
    l.removeIf(x -> x.fecha.getYear() != anio || x.estado.equals("REVERTIDO"));
    return l;
  }
}
