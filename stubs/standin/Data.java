// Stand-in data, in memory and per process, for the two servers the app talks to: what the SUNAT
// portal knows of each taxpayer (RH receipts, ITF, contributions, declarations, mailbox, deductible
// expenses) and what the app's PHP backend keeps (companies, users, devices, plans, modules, roles,
// clients, orders, synced receipts/contributions/expenses). Dates are relative to the day the class
// loads. Tests may read and change everything here (e.g. an order's estado); nothing in stubs/
// ever marks an order as paid.
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds every record in static lists and maps that the static initializer fills once. It first
 * seeds the portal side: three taxpayers with SOL credentials, plus their receipts, ITF movements,
 * contributions, declarations, mailbox messages and expenses. Seeding renumbers each issuer's
 * receipts in date order, and it drops or clamps any date that would fall after HOY. It then
 * builds the backend side (plans, modules, two companies, their users, a device, synced receipts,
 * clients and one renewal order) from those same portal records. Lookups scan linearly and give
 * null when nothing matches, and new ids come from static counters. Of these methods only
 * addMensaje takes LOCK itself, so callers of the others must hold it.
 */
public final class Data {
  private Data() {
  }

  /** Every handler runs holding this lock; tests changing data while the app runs may take it too. */
  public static final Object LOCK = new Object();
  public static final LocalDate HOY = LocalDate.now();
  static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy"), YM = DateTimeFormatter.ofPattern("yyyyMM"),
      ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd"), DMYHM = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

  /** UIT (tax unit) of a year: the 7 UIT and 20 % deductions, the 3 UIT expense cap and the 1609 limit use it. */
  static double uit(int year) {
    return year <= 2022 ? 4600 : year == 2023 ? 4950 : year == 2024 ? 5150 : year == 2025 ? 5350 : 5500;
  }

  /** Yearly income up to which 4th-category retentions may be suspended (1609): 7 UIT x 1.25, rounded. */
  static double tope1609(int year) {
    return Math.round(uit(year) * 7 * 1.25);
  }

  // ================================================================== SUNAT portal

  public static final class Taxpayer {
    public String ruc, dni, user, password, name, address, ubigeo, dep, prov, dist, estado = "ACTIVO", condicion = "HABIDO", profesion = "";
  }

  /** An electronic RH receipt; tipoDocCliente uses the app's codes 1 DNI, 4 CE, 6 RUC, 7 pasaporte. */
  public static final class Receipt {
    public String serie = "E001", issuerRuc, tipoDocCliente, docCliente, nombreCliente, direccionCliente = "-", descripcion,
        moneda = "PEN", formaPago = "Al Contado", medioPago = "", estado = "NO ANULADO";
    public int numero;
    public LocalDate fecha;
    public boolean pagado = true, retencion, gratuito;
    public double importe, retencionMonto, aporteSnp, aporteAfp, comisionAfp, seguroAfp;

    public String numeroCompleto() {
      return serie + "-" + numero;
    }

    public double neto() {
      return importe - retencionMonto;
    }
  }

  public static final class Itf {
    public String ruc, periodo, codigoOperacion, movimiento, tipo, bancoRuc, bancoNombre;
    public double base, impuesto;
  }

  /** One row of the contributions/retentions report. */
  public static final class Contrib {
    public String periodo, codTrib, tributo, codFormul = "0601", empleadorRuc, empleador, indAseg = "1", indNovedad = "0";
    public long numOrden;
    public LocalDate fechaPres;
    public double base, monto;
  }

  public static final class Declaration {
    public String formulario, descripcion, periodo, numNAbono = "", tributo;
    public long numOrden, numPres;
    public LocalDate fecha;
    public double importe;
    public final Map<String, String> detalle = new LinkedHashMap<>(); // shown on the constancia; "x" = 1609 constancia id
  }

  public static final class Attachment {
    public boolean listed = true; // false: downloadable, not in listAttach (the main document of an indTexto 3 message)
    public int codArchivo;
    public String nombre;
    public byte[] bytes;
  }

  public static final class Message {
    public int codMensaje, tipoMsj, indTexto = 1, indEstado; // tipoMsj 1 message, 2 notification; indEstado 0 unread
    public String ruc, asunto, html, url = "";
    public LocalDateTime fecha;
    public final List<Attachment> adjuntos = new ArrayList<>();
  }

  /** A deductible-expense item; rubro HR hotels/restaurants, AI rent, ES EsSalud (SP comes from the RH received). */
  public static final class Gasto {
    public String ruc, rubro, rucEmisor, razonSocial, codTipoDoc, tipoDoc, serie, numero, moneda = "PEN", inconsistencia; // null: accepted
    public LocalDate fecha;
    public double monto;
  }

  /** Codes and texts of the reasons an expense item is observed (not deductible). */
  static final Map<String, String> INCONSISTENCIAS = Map.of("01", "El comprobante no fue pagado con un medio de pago valido",
      "02", "El emisor no se encontraba habido a la fecha de emision", "03", "El comprobante no identifica al adquiriente");

  public static final Map<String, Taxpayer> TAXPAYERS = new LinkedHashMap<>();
  public static final List<Receipt> RECEIPTS = new ArrayList<>();
  public static final List<Itf> ITF = new ArrayList<>();
  public static final Map<String, List<Contrib>> CONTRIBS = new LinkedHashMap<>();
  public static final Map<String, List<Declaration>> DECLARATIONS = new LinkedHashMap<>();
  public static final List<Message> MESSAGES = new ArrayList<>();
  public static final List<Gasto> GASTOS = new ArrayList<>();
  static int nextMensaje = 100001, nextArchivo = 500001;
  static long nextOrden = 870000001L, nextPres = 7001;

  public static Taxpayer taxpayer(String ruc) {
    return ruc == null ? null : TAXPAYERS.get(ruc.trim());
  }

  public static List<Receipt> issuedBy(String ruc) {
    List<Receipt> l = new ArrayList<>(RECEIPTS);
    l.removeIf(r -> !r.issuerRuc.equals(ruc));
    return l;
  }

  public static List<Receipt> receivedBy(String ruc) {
    List<Receipt> l = new ArrayList<>(RECEIPTS);
    l.removeIf(r -> !r.tipoDocCliente.equals("6") || !r.docCliente.equals(ruc));
    return l;
  }

  static int nextNumero(String ruc, String serie) {
    return issuedBy(ruc).stream().filter(r -> r.serie.equals(serie)).mapToInt(r -> r.numero).max().orElse(0) + 1;
  }

  public static List<Declaration> declarations(String ruc) {
    return DECLARATIONS.computeIfAbsent(ruc, k -> new ArrayList<>());
  }

  public static List<Contrib> contribs(String ruc) {
    return CONTRIBS.computeIfAbsent(ruc, k -> new ArrayList<>());
  }

  /**
   * Adds a mailbox message for a taxpayer, as SUNAT would while the app runs: the next list query (so the
   * next background check) finds it. tipoMsj 1 message, 2 notification; html null = the subject;
   * attachmentName non-null attaches a generated PDF. Returns the new codMensaje.
   */
  public static int addMensaje(String ruc, int tipoMsj, String asunto, String html, String attachmentName) {
    synchronized (LOCK) {
      Message m = msg(ruc, tipoMsj == 2 ? 2 : 1, 0, asunto, html != null ? html : "<p>" + Http.esc(asunto) + "</p>");
      m.fecha = LocalDateTime.now();
      if (attachmentName != null) attach(m, attachmentName);
      return m.codMensaje;
    }
  }

  static Attachment attach(Message m, String name) {
    Attachment a = new Attachment();
    a.codArchivo = nextArchivo++;
    a.nombre = name;
    a.bytes = Pdf.of(name, List.of("Buzon SOL - " + m.asunto, "RUC: " + m.ruc, "Contribuyente: " + (taxpayer(m.ruc) == null ? "" : taxpayer(m.ruc).name),
        "Fecha: " + m.fecha.format(DMYHM)));
    m.adjuntos.add(a);
    return a;
  }

  // ================================================================== backend

  public static final class Company {
    public int idEmpresa, idPlan, estado = 1;
    public String ruc, razonSocial, direccion, estadoSunat = "ACTIVO", condicionSunat = "HABIDO", telefono = "", correo = "", usuario = "";
    public LocalDate vence; // null: no plan bought yet
  }

  public static final class User {
    public int idUsuario, idEmpresa, idRol = 1, estado = 1;
    public String usuario, nombres, correo = "", telefono = "", versionApp = "";
    public boolean terminos;
    public final Set<Integer> modulos = new LinkedHashSet<>();
  }

  public static final class Device {
    public int idDispositivo, idUsuario;
    public String uuid, nombre, fabricante, modelo, androidVersion, versionApp;
    public boolean biometria;
  }

  public static final class Plan {
    public int idPlan, meses, dias;
    public String nombre, descripcion;
    public double precio, precioNormal;
  }

  /** A module; activity is the app's class name (com.elvador.miconta.X); admin ones are given to role 1 only by default. */
  public static final class Module {
    public int idModulo;
    public String codigo, nombre, descripcion, icono, color, activity;
    public boolean admin;
  }

  public static final class Client {
    public int idCliente, idEmpresa;
    public String tipoDocumento, numeroDocumento, razonSocial, direccion = "-", departamento = "", provincia = "", distrito = "";
  }

  /** An order for a plan (REGISTRO or RENOVACION). estado is "PENDIENTE" unless a test changes it. */
  public static final class Order {
    public int idOrden, idPlan, idRol, idEmpresa, idUsuario, idDispositivo;
    public String uuid, ruc, tipoOperacion, estado = "PENDIENTE";
    public double monto;
    public boolean activada;
    public LocalDateTime creada = LocalDateTime.now();
    public final Map<String, Object> datos = new LinkedHashMap<>(); // the order request's JSON
  }

  /** A receipt as the backend stores it after a sync. */
  public static final class BReceipt {
    public String ruc, numero, fecha, estado, cliente, documento, moneda, tipoRenta, periodo; // fecha yyyy-MM-dd
    public double rentaBruta, impuesto, aporteAfp, aporteSnp, rentaNeta, pendiente;

    public String toString() {
      return String.join("|", ruc, numero, fecha, estado, cliente, documento, moneda, tipoRenta, periodo)
          + List.of(rentaBruta, impuesto, aporteAfp, aporteSnp, rentaNeta, pendiente);
    }
  }

  public static final class BContrib {
    public String ruc, periodo, codigoTributo, tributo, formulario, fechaPresentacion, rucEmpleador, empresa, indicadorAsegurado,
        indicadorNovedad;
    public long numeroOrden;
    public double base, monto;

    public String toString() {
      return String.join("|", ruc, periodo, codigoTributo, tributo, formulario, fechaPresentacion, rucEmpleador, empresa,
          indicadorAsegurado, indicadorNovedad) + List.of(numeroOrden, base, monto);
    }
  }

  public static final List<Company> COMPANIES = new ArrayList<>();
  public static final List<User> USERS = new ArrayList<>();
  public static final List<Device> DEVICES = new ArrayList<>();
  public static final List<Plan> PLANS = new ArrayList<>();
  public static final List<Module> MODULES = new ArrayList<>();
  public static final Map<Integer, String> ROLES = new LinkedHashMap<>(Map.of(1, "Administrador", 2, "Contador", 3, "Asistente"));
  public static final List<Client> CLIENTS = new ArrayList<>();
  public static final List<Order> ORDERS = new ArrayList<>();
  public static final List<BReceipt> B_RECEIPTS = new ArrayList<>();
  public static final List<BContrib> B_CONTRIBS = new ArrayList<>();
  /** Deductible-expense summaries saved per "ruc|year" (maps of the keys the app sends). */
  public static final Map<String, List<Map<String, Object>>> B_GASTOS = new LinkedHashMap<>();
  /** Items of the generic sync endpoints (retenciones, facturas) per "endpoint|ruc", as JSON text. */
  public static final Map<String, List<String>> B_GENERIC = new LinkedHashMap<>();
  static int nextEmpresa = 1, nextUsuario = 1, nextDispositivo = 1, nextCliente = 1, nextOrden2 = 1;

  public static Company company(String ruc) {
    for (Company c : COMPANIES) if (c.ruc.equals(ruc == null ? "" : ruc.trim())) return c;
    return null;
  }

  public static Company company(int id) {
    for (Company c : COMPANIES) if (c.idEmpresa == id) return c;
    return null;
  }

  public static User user(int id) {
    for (User u : USERS) if (u.idUsuario == id) return u;
    return null;
  }

  public static Plan plan(int id) {
    for (Plan p : PLANS) if (p.idPlan == id) return p;
    return null;
  }

  public static Order order(int idOrden, String uuid) {
    for (Order o : ORDERS) if (o.idOrden == idOrden || uuid != null && !uuid.isEmpty() && uuid.equals(o.uuid)) return o;
    return null;
  }

  /** The user's device with this uuid (created when missing), its fields taken from the JSON keys of DispositivoRequest. */
  static Device device(int idUsuario, String uuid, Map<String, Object> json) {
    Device d = null;
    for (Device x : DEVICES) if (x.idUsuario == idUsuario && x.uuid.equals(uuid)) d = x;
    if (d == null) {
      d = new Device();
      d.idDispositivo = nextDispositivo++;
      d.idUsuario = idUsuario;
      d.uuid = uuid;
      DEVICES.add(d);
    }
    d.nombre = Http.str(Http.get(json, "nombreDispositivo"));
    d.fabricante = Http.str(Http.get(json, "fabricante"));
    d.modelo = Http.str(Http.get(json, "modelo"));
    d.androidVersion = Http.str(Http.get(json, "androidVersion"));
    d.versionApp = Http.str(Http.get(json, "versionApp"));
    return d;
  }

  static Company addCompany(String ruc, int idPlan, LocalDate vence) {
    Taxpayer t = taxpayer(ruc);
    Company c = new Company();
    c.idEmpresa = nextEmpresa++;
    c.ruc = ruc;
    c.razonSocial = t == null ? "" : t.name;
    c.direccion = t == null ? "" : t.address;
    c.usuario = t == null || t.user == null ? "" : t.user;
    c.idPlan = idPlan;
    c.vence = vence;
    COMPANIES.add(c);
    return c;
  }

  static User addUser(int idEmpresa, String usuario, String nombres, int idRol, boolean terminos) {
    User u = new User();
    u.idUsuario = nextUsuario++;
    u.idEmpresa = idEmpresa;
    u.usuario = usuario;
    u.nombres = nombres;
    u.idRol = idRol;
    u.terminos = terminos;
    for (Module m : MODULES) if (idRol == 1 || !m.admin) u.modulos.add(m.idModulo);
    USERS.add(u);
    return u;
  }

  static Client addClient(int idEmpresa, String tipo, String doc, String nombre) {
    for (Client c : CLIENTS) if (c.idEmpresa == idEmpresa && c.numeroDocumento.equals(doc)) return c;
    Client c = new Client();
    c.idCliente = nextCliente++;
    c.idEmpresa = idEmpresa;
    c.tipoDocumento = tipo;
    c.numeroDocumento = doc;
    c.razonSocial = nombre;
    Taxpayer t = taxpayer(doc);
    if (t != null) {
      c.direccion = t.address; c.departamento = t.dep; c.provincia = t.prov; c.distrito = t.dist;
    }
    CLIENTS.add(c);
    return c;
  }

  // ================================================================== seed

  /** A taxpayer from "ruc;dni;solUser;password;name;address;ubigeo;department;province;district" (empty = none). */
  private static Taxpayer tp(String row) {
    String[] f = row.split(";", -1);
    Taxpayer t = new Taxpayer();
    t.ruc = f[0]; t.dni = f[1]; t.user = f[2].isEmpty() ? null : f[2]; t.password = f[3]; t.name = f[4]; t.address = f[5];
    t.ubigeo = f[6]; t.dep = f[7]; t.prov = f[8]; t.dist = f[9];
    TAXPAYERS.put(t.ruc, t);
    return t;
  }

  /** Day d of the month monthsBack months ago, never after today. */
  private static LocalDate monthDay(int monthsBack, int d) {
    LocalDate x = HOY.withDayOfMonth(1).minusMonths(monthsBack).plusDays(d - 1);
    return x.isAfter(HOY) ? HOY : x;
  }

  private static Receipt rh(String issuer, LocalDate fecha, String tipo, String doc, String desc, double importe, boolean pagado) {
    Receipt r = new Receipt();
    r.issuerRuc = issuer;
    r.fecha = fecha;
    r.tipoDocCliente = tipo;
    r.docCliente = doc;
    Taxpayer c = taxpayer(doc);
    r.nombreCliente = c != null ? c.name : "PAREDES LUNA MARIA";
    if (c != null) r.direccionCliente = c.address;
    r.descripcion = desc;
    r.importe = importe;
    r.pagado = pagado;
    r.medioPago = pagado ? "001" : "";
    r.formaPago = pagado ? "Al Contado" : "Al Credito";
    r.retencion = doc.startsWith("20") && importe > 1500; // companies retain 8 % above S/ 1,500
    r.retencionMonto = r.retencion ? Math.round(importe * 8) / 100.0 : 0;
    RECEIPTS.add(r);
    return r;
  }

  static Declaration decl(String ruc, String form, String desc, String periodo, LocalDate fecha, String tributo, double importe) {
    Declaration d = new Declaration();
    d.formulario = form;
    d.descripcion = desc;
    d.periodo = periodo;
    d.fecha = fecha;
    d.tributo = tributo;
    d.importe = importe;
    d.numOrden = nextOrden++;
    d.numPres = nextPres++;
    declarations(ruc).add(d);
    return d;
  }

  private static void contrib(String ruc, int monthsBack, String codTrib, String tributo, String emplRuc, long orden, double base, double monto) {
    LocalDate pres = HOY.withDayOfMonth(1).minusMonths(monthsBack - 1).plusDays(13); // the 14th of the next month
    if (pres.isAfter(HOY)) return;
    Contrib c = new Contrib();
    c.periodo = HOY.minusMonths(monthsBack).format(YM); c.codTrib = codTrib; c.tributo = tributo; c.empleadorRuc = emplRuc;
    c.empleador = taxpayer(emplRuc).name; c.numOrden = orden; c.fechaPres = pres; c.base = base; c.monto = monto;
    contribs(ruc).add(c);
  }

  private static void gasto(String rubro, String emisor, String nombre, String codTipo, String tipo, String serie, int numero,
                            LocalDate fecha, double monto, String inconsistencia) {
    if (fecha.isAfter(HOY)) return;
    Gasto g = new Gasto();
    g.ruc = "10456789124"; g.rubro = rubro; g.rucEmisor = emisor; g.codTipoDoc = codTipo; g.tipoDoc = tipo; g.serie = serie;
    g.numero = "" + numero; g.fecha = fecha; g.monto = monto; g.inconsistencia = inconsistencia;
    g.razonSocial = nombre != null ? nombre : taxpayer(emisor).name;
    GASTOS.add(g);
  }

  private static Message msg(String ruc, int tipo, int daysBack, String asunto, String html) {
    Message m = new Message();
    m.codMensaje = nextMensaje++;
    m.ruc = ruc; m.tipoMsj = tipo; m.asunto = asunto; m.html = html;
    m.fecha = HOY.atTime(9, 30).minusDays(daysBack);
    m.indEstado = daysBack > 30 ? 1 : 0;
    MESSAGES.add(m);
    return m;
  }

  static {
    // taxpayers without SOL credentials: customers, employers, bank, issuers of expenses
    for (String row : new String[] {
        "20601234565;;;;COMERCIAL ANDINA DEMO S.A.C.;CAL. LAS ORQUIDEAS 456;150122;LIMA;LIMA;MIRAFLORES",
        "20605551115;;;;CONSULTORA PACIFICO DEMO E.I.R.L.;AV. EJERCITO 789;040126;AREQUIPA;AREQUIPA;YANAHUARA",
        "20607773336;;;;SERVICIOS INTEGRALES NORTE DEMO S.A.;JR. PIZARRO 321;130101;LA LIBERTAD;TRUJILLO;TRUJILLO",
        "20100100003;;;;BANCO DEMOSTRACION DEL PERU;AV. REPUBLICA DE PANAMA 3055;150131;LIMA;LIMA;SAN ISIDRO",
        "20608884441;;;;INVERSIONES SUR DEMO S.A.C.;AV. JAVIER PRADO ESTE 1200;150130;LIMA;LIMA;SAN BORJA",
        "20609995557;;;;MUNICIPALIDAD DISTRITAL DEMO;PLAZA PRINCIPAL S/N;150101;LIMA;LIMA;LIMA",
        "20602227775;;;;RESTAURANTE EL BUEN SABOR DEMO S.A.C.;AV. LARCO 555;150122;LIMA;LIMA;MIRAFLORES",
        "20603338881;;;;HOTEL COSTA DEMO S.A.C.;MALECON CISNEROS 900;150122;LIMA;LIMA;MIRAFLORES",
        "10088776653;08877665;;;MENDOZA PAZ VICTOR HUGO;JR. HUIRACOCHA 1100;150113;LIMA;LIMA;JESUS MARIA"}) {
      tp(row);
    }
    tp("10401112222;40111222;;;SALAZAR VEGA JORGE ANTONIO;CAL. LOS PINOS 140;150130;LIMA;LIMA;SAN BORJA").profesion = "MEDICO";
    tp("10422334411;42233441;;;CHAVEZ RIOS ANA LUCIA;AV. AREQUIPA 2450;150116;LIMA;LIMA;LINCE").profesion = "ABOGADO";
    // taxpayers with SOL credentials: the app's users
    Taxpayer rosa = tp("10456789124;45678912;PRUEBA01;Clave123;QUISPE MAMANI ROSA ELENA;AV. LOS PROCERES 123;150135;LIMA;LIMA;SAN MARTIN DE PORRES");
    Taxpayer luis = tp("10412345679;41234567;VENCE002;Clave456;HUAMAN TORRES LUIS ALBERTO;JR. AYACUCHO 456;040101;AREQUIPA;AREQUIPA;AREQUIPA");
    Taxpayer carmen = tp("10701122335;70112233;NUEVO003;Clave789;ROJAS DIAZ CARMEN JULIA;CAL. SAN MARTIN 78;130101;LA LIBERTAD;TRUJILLO;TRUJILLO");

    // RH issued by rosa over 14 months (k = 2 unpaid, k = 5 reverted), by luis and carmen; RH received by rosa
    String[] clientes = {"20601234565", "20605551115", "20607773336", "40998877"};
    double[] montos = {1800, 2500, 950, 3200, 1200, 2750, 1600, 4000, 1350, 2200, 3100, 900, 1750, 2600};
    for (int k = 0; k < montos.length; k++) {
      Receipt r = rh(rosa.ruc, monthDay(k, k == 0 ? 1 : 10), k % 4 == 3 ? "1" : "6", clientes[k % 4],
          k % 2 == 0 ? "SERVICIO DE ASESORIA CONTABLE" : "SERVICIO DE CONSULTORIA TRIBUTARIA", montos[k], k != 2);
      if (k == 5) r.estado = "REVERTIDO";
    }
    for (int k = 0; k < 5; k++) rh(luis.ruc, monthDay(k, 5), "6", "20607773336", "SERVICIO DE MANTENIMIENTO DE EQUIPOS", 1400 + 150 * k, true);
    rh(carmen.ruc, monthDay(0, 1), "6", "20605551115", "DISENO GRAFICO", 1300, true);
    rh(carmen.ruc, monthDay(2, 8), "1", "40998877", "CLASES PARTICULARES", 600, true);
    for (int k = 0; k < 6; k++) {
      rh(k % 2 == 0 ? "10401112222" : "10422334411", monthDay(k * 2, 12), "6", rosa.ruc, k % 2 == 0 ? "CONSULTA MEDICA" : "ASESORIA LEGAL",
          k % 2 == 0 ? 250 : 600, true);
    }
    for (Taxpayer t : TAXPAYERS.values()) { // numbers in date order per issuer
      List<Receipt> l = issuedBy(t.ruc);
      l.sort((a, b) -> a.fecha.compareTo(b.fecha));
      for (int i = 0; i < l.size(); i++) l.get(i).numero = i + 1;
    }

    // ITF movements the bank reported: a deposit (code 13) and a withdrawal (01) a month over 24 months
    for (String ruc : new String[] {rosa.ruc, luis.ruc}) {
      for (int k = 0; k < 48; k++) {
        Itf i = new Itf();
        i.ruc = ruc;
        i.periodo = HOY.minusMonths(k / 2).format(YM);
        i.codigoOperacion = k % 2 == 0 ? "13" : "01";
        i.movimiento = k % 2 == 0 ? "DEPOSITO EN CUENTA" : "RETIRO EN VENTANILLA";
        i.tipo = k % 2 == 0 ? "ABONO" : "CARGO";
        i.base = k % 2 == 0 ? 2000 + 137 * (k / 2) : 800 + 45 * (k / 2);
        i.impuesto = Math.round(i.base * 0.005) / 100.0; // 0.005 %
        i.bancoRuc = "20100100003";
        i.bancoNombre = taxpayer("20100100003").name;
        ITF.add(i);
      }
    }

    // contributions: 5th-category retentions by an employer; 4 CAS months (052100 + 030402 with the same order)
    for (int k = 1; k <= 14; k++) {
      contrib(rosa.ruc, k, "030502", "RENTA QUINTA CATEGORIA RETENCIONES", "20608884441", 880000000L + k, 3500, 77);
      if (k > 4) continue;
      contrib(rosa.ruc, k, "052100", "ESSALUD SEGURO REGULAR TRABAJADOR", "20609995557", 890000000L + k, 2000, 180);
      contrib(rosa.ruc, k, "030402", "RENTA CUARTA CATEGORIA RETENCIONES", "20609995557", 890000000L + k, 2000, 160);
    }

    // declarations: monthly 0616 payments (presented on the 16th), yearly 0709 returns (March 25)
    for (int k = 1; k <= 6; k++) {
      LocalDate f = HOY.withDayOfMonth(1).minusMonths(k - 1).plusDays(15);
      if (f.isAfter(HOY)) continue;
      Declaration d = decl(rosa.ruc, "0616", "TRABAJADORES INDEPENDIENTES - PAGO A CUENTA", HOY.minusMonths(k).format(YM), f,
          "3041 RENTA 4TA CATEGORIA CUENTA PROPIA", 64 + 8 * k);
      d.numNAbono = "" + (d.numOrden + 500000L);
    }
    for (int y = 0; y <= 1; y++) {
      LocalDate f = LocalDate.of(HOY.getYear() - y, 3, 25);
      if (!f.isAfter(HOY)) {
        decl(rosa.ruc, "0709", "DECLARACION ANUAL RENTA PERSONAS NATURALES", (f.getYear() - 1) + "13", f, "3073 REGULARIZACION RENTAS DE TRABAJO", 0);
      }
    }
    decl(luis.ruc, "0616", "TRABAJADORES INDEPENDIENTES - PAGO A CUENTA", HOY.minusMonths(2).format(YM), monthDay(1, 16),
        "3041 RENTA 4TA CATEGORIA CUENTA PROPIA", 48);

    // mailbox
    msg(rosa.ruc, 1, 3, "Recordatorio: vencimiento de obligaciones mensuales", "<p>Le recordamos que el vencimiento de sus obligaciones"
        + " del periodo " + HOY.minusMonths(1).format(YM) + " es segun el ultimo digito de su RUC.</p>");
    attach(msg(rosa.ruc, 1, 12, "Constancia de presentacion Formulario Virtual 616", "<p>Se adjunta la constancia de presentacion.</p>"),
        "Constancia_616.pdf");
    Message n3 = msg(rosa.ruc, 2, 20, "Resolucion de Intendencia N 0230240012345", "");
    n3.indTexto = 3; // its msjMensaje is the JSON msjMensajeTipo3 reads; its url is a page of the visor
    n3.url = "/ol-ti-itvisornoti/visor/verDocumento?codMensaje=" + n3.codMensaje;
    Attachment a3 = attach(n3, "RI_0230240012345.pdf");
    a3.listed = false;
    attach(n3, "Anexo_RI_0230240012345.pdf");
    n3.html = Json.write(Json.obj("numruc", rosa.ruc, "numero", "0230240012345", "nombre", a3.nombre, "dependencia", "0023", "sistema", "6",
        "id_archivo", "" + a3.codArchivo, "id_anexo", "0", "fecha_deposito", n3.fecha.format(DMYHM), "cod_mensaje", "" + n3.codMensaje));
    msg(rosa.ruc, 2, 45, "Esquela de citacion N 0230-2024-000777", "<p>Se le cita a presentar informacion.</p>");
    msg(luis.ruc, 1, 5, "Su clave SOL fue utilizada desde un nuevo dispositivo", "<p>Si no fue usted, cambie su clave.</p>");

    // rosa's deductible expenses, this year and last year (one observed restaurant invoice each year)
    for (int y = 0; y <= 1; y++) {
      int year = HOY.getYear() - y;
      for (int m = 1; m <= 12; m++) {
        LocalDate f = LocalDate.of(year, m, 20);
        gasto("AI", "10088776653", null, "13", "RECIBO DE ARRENDAMIENTO", "0001", 12 * (1 - y) + m, f, 1200, null);
        gasto("ES", "46655443", "CCAHUANA SOTO JUANA", "00", "APORTE ESSALUD TRABAJADOR DEL HOGAR", "-", m, f, 101.70, null);
        if (m % 2 == 1) {
          gasto("HR", m % 4 == 1 ? "20602227775" : "20603338881", null, "01", "FACTURA", "F001", 3000 + m + 12 * y, f.withDayOfMonth(7),
              85.50 + 20 * m, null);
        }
      }
      gasto("HR", "20602227775", null, "01", "FACTURA", "F001", 3999 - y, LocalDate.of(year, 1, 28), 154.00, "01");
    }

    // ---------------------------------------------------------------- backend
    for (String row : new String[] {"1;Plan Mensual;Acceso completo por 1 mes;1;30;29.90;29.90",
        "2;Plan Trimestral;Acceso completo por 3 meses;3;90;79.90;89.70", "3;Plan Anual;Acceso completo por 12 meses;12;365;299.00;358.80"}) {
      String[] f = row.split(";");
      Plan p = new Plan();
      p.idPlan = Integer.parseInt(f[0]); p.nombre = f[1]; p.descripcion = f[2]; p.meses = Integer.parseInt(f[3]);
      p.dias = Integer.parseInt(f[4]); p.precio = Double.parseDouble(f[5]); p.precioNormal = Double.parseDouble(f[6]);
      PLANS.add(p);
    }
    String[] mods = { // codigo;nombre;descripcion;color;activity class (icono = "ic_mod_" + codigo in lower case)
        "EMITIR_RH;Emitir RH;Emitir recibos por honorarios;#1565C0;activity_EmitirRH",
        "RH_EMITIDOS;RH emitidos;Consulta de recibos emitidos;#2E7D32;activity_consulta_rhemisor",
        "RH_RECIBIDOS;RH recibidos;Consulta de recibos recibidos;#00838F;activity_consulta_rhreceptor",
        "ITF;ITF;Impuesto a las transacciones financieras;#6A1B9A;activity_consulta_itf",
        "CONTRIBUCIONES;Contribuciones;Contribuciones y retenciones;#EF6C00;activity_consulta_contribuciones",
        "DECLARACIONES;Declaraciones;Declaraciones y pagos;#4E342E;activity_consulta_declaraciones",
        "SUSPENSION_1609;Suspension 4ta;Suspension de retenciones (1609);#C62828;activity_suspension_1609",
        "BUZON;Buzon SOL;Mensajes y notificaciones;#283593;activity_buzon",
        "GASTOS;Gastos deducibles;Gastos deducibles del ano;#558B2F;activity_gastos_deducibles",
        "RENTA_TRABAJO;Renta de trabajo;Determinacion anual;#AD1457;activity_determinacion_renta_trabajo",
        "ESTADISTICA;Estadistica;Resumen de facturacion;#0277BD;activity_estadistica",
        "ALERTAS;Alertas;Alertas tributarias;#F9A825;activity_alertas",
        "REPORTES;Reportes;Reportes;#37474F;activity_reportes",
        "CLIENTES;Clientes;Empresas y usuarios;#00695C;activity_clientes"}; // module assignment opens from Clientes, for a user
    for (String row : mods) {
      String[] f = row.split(";");
      Module m = new Module();
      m.idModulo = MODULES.size() + 1; m.codigo = f[0]; m.nombre = f[1]; m.descripcion = f[2]; m.color = f[3];
      m.activity = "com.elvador.miconta." + f[4]; m.icono = "ic_mod_" + f[0].toLowerCase(); m.admin = m.idModulo >= 14;
      MODULES.add(m);
    }
    Company c1 = addCompany(rosa.ruc, 3, HOY.plusDays(200));
    c1.correo = "rosa.quispe@correo.example";
    c1.telefono = "987654321";
    Company c2 = addCompany(luis.ruc, 1, HOY.minusDays(10)); // plan expired ten days ago
    c2.correo = "luis.huaman@correo.example";
    addUser(c1.idEmpresa, rosa.user, rosa.name, 1, true).correo = c1.correo;
    addUser(c2.idEmpresa, luis.user, luis.name, 1, true);
    addUser(c1.idEmpresa, "ASISTE01", "PAREDES LUNA MARIA", 3, false).modulos.retainAll(Set.of(1, 2, 3, 8));
    device(1, "11111111-2222-3333-4444-555555555555", Json.obj("nombreDispositivo", "Telefono de Rosa", "versionApp", "1.0"));
    for (Company c : List.of(c1, c2)) { // what the two companies synced before: receipts and their customers
      for (Receipt r : issuedBy(c.ruc)) {
        BReceipt b = new BReceipt();
        b.ruc = r.issuerRuc; b.numero = r.numeroCompleto(); b.fecha = r.fecha.format(ISO); b.estado = r.estado; b.cliente = r.nombreCliente;
        b.documento = r.docCliente; b.moneda = r.moneda; b.tipoRenta = "A"; b.periodo = r.fecha.format(YM); b.rentaBruta = r.importe;
        b.impuesto = r.retencionMonto; b.rentaNeta = r.neto(); b.pendiente = r.pagado ? 0 : r.neto();
        B_RECEIPTS.add(b);
        addClient(c.idEmpresa, r.tipoDocCliente, r.docCliente, r.nombreCliente);
      }
    }
    Order o = new Order(); // a renewal order of the expired company, never paid
    o.idOrden = nextOrden2++;
    o.uuid = "0a0b0c0d-0000-4000-8000-000000000001";
    o.ruc = c2.ruc; o.idEmpresa = c2.idEmpresa; o.idPlan = 1; o.monto = 29.90; o.tipoOperacion = "RENOVACION";
    ORDERS.add(o);
  }
}
