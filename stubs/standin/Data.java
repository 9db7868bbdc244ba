// Stand-in data, in memory and per process, for the two servers the app talks to: what the SUNAT
// portal knows of each taxpayer (RH receipts, ITF, contributions, declarations, mailbox, deductible
// expenses) and what the app's PHP backend keeps (companies, users, devices, plans, modules, roles,
// clients, orders, synced receipts/contributions/expenses). Dates are relative to the day the class
// loads. Tests may read and change everything here (e.g. an order's estado); nothing in stubs/ ever
// marks an order as paid.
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

public final class Data {
    private Data() {
    }

    /** Every handler runs while holding this lock; tests changing data concurrently may use it too. */
    public static final Object LOCK = new Object();
    public static final LocalDate HOY = LocalDate.now();
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("yyyyMM");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DMYHM = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /** UIT (tax unit) by year; the 7 UIT deduction, the 3 UIT expense cap and the 1609 limit use it. */
    static double uit(int year) {
        if (year <= 2022) return 4600;
        if (year == 2023) return 4950;
        if (year == 2024) return 5150;
        if (year == 2025) return 5350;
        return 5500;
    }

    /** Yearly 4th-category income up to which retentions may be suspended (1609): 7 UIT x 1.25, rounded. */
    static double tope1609(int year) {
        return Math.round(uit(year) * 7 * 1.25);
    }

    // =========================================================================== SUNAT portal

    public static final class Taxpayer {
        public final String ruc, dni, user, password, name, address, ubigeo, dep, prov, dist;
        public String estado = "ACTIVO", condicion = "HABIDO", profesion = "";

        Taxpayer(String ruc, String dni, String user, String password, String name, String address,
                 String ubigeo, String dep, String prov, String dist) {
            this.ruc = ruc; this.dni = dni; this.user = user; this.password = password; this.name = name;
            this.address = address; this.ubigeo = ubigeo; this.dep = dep; this.prov = prov; this.dist = dist;
        }
    }

    /** An electronic RH receipt; the customer's document type uses the app's codes 1 DNI, 4 CE, 6 RUC, 7 pasaporte. */
    public static final class Receipt {
        public String serie = "E001", issuerRuc, tipoDocCliente, docCliente, nombreCliente, direccionCliente = "-";
        public String descripcion, moneda = "PEN", formaPago = "Al Contado", medioPago = "", estado = "NO ANULADO";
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
        public String periodo, codigoOperacion, movimiento, tipo, bancoRuc, bancoNombre;
        public double base, impuesto;
    }

    /** One row of the contributions/retentions report (names as in ContribucionRetencion's JSON keys). */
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
        public final Map<String, String> detalle = new LinkedHashMap<>();
    }

    public static final class Attachment {
        public int codArchivo;
        public String nombre;
        public byte[] bytes;
    }

    public static final class Message {
        public int codMensaje, tipoMsj, indTexto = 1, indEstado; // indEstado 0 unread, 1 read
        public String ruc, asunto, html, remitente = "SUNAT", url = "";
        public LocalDateTime fecha;
        public boolean urgente;
        public final List<Attachment> adjuntos = new ArrayList<>();
    }

    /** A deductible-expense item; rubro HR hotels/restaurants, AI rent, ES EsSalud (SP comes from received RH). */
    public static final class Gasto {
        public String ruc, rubro, rucEmisor, razonSocial, codTipoDoc, tipoDoc, serie, numero, moneda = "PEN";
        public String inconsistencia; // null when the item is accepted; else a code of INCONSISTENCIAS
        public LocalDate fecha;
        public double monto;
    }

    static final Map<String, String> INCONSISTENCIAS = Json.obj(
            "01", "El comprobante no fue pagado con un medio de pago valido",
            "02", "El emisor no se encontraba habido a la fecha de emision",
            "03", "El comprobante no identifica al adquiriente") == null ? null : toStrings();

    private static Map<String, String> toStrings() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("01", "El comprobante no fue pagado con un medio de pago valido");
        m.put("02", "El emisor no se encontraba habido a la fecha de emision");
        m.put("03", "El comprobante no identifica al adquiriente");
        return m;
    }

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
        List<Receipt> l = new ArrayList<>();
        for (Receipt r : RECEIPTS) if (r.issuerRuc.equals(ruc)) l.add(r);
        return l;
    }

    public static List<Receipt> receivedBy(String ruc) {
        List<Receipt> l = new ArrayList<>();
        for (Receipt r : RECEIPTS) if ("6".equals(r.tipoDocCliente) && r.docCliente.equals(ruc)) l.add(r);
        return l;
    }

    static int nextNumero(String ruc, String serie) {
        int max = 0;
        for (Receipt r : issuedBy(ruc)) if (r.serie.equals(serie)) max = Math.max(max, r.numero);
        return max + 1;
    }

    public static List<Declaration> declarations(String ruc) {
        return DECLARATIONS.computeIfAbsent(ruc, k -> new ArrayList<>());
    }

    public static List<Contrib> contribs(String ruc) {
        return CONTRIBS.computeIfAbsent(ruc, k -> new ArrayList<>());
    }

    /**
     * Adds a mailbox message for a taxpayer, as SUNAT would while the app runs; the next list query
     * (and so the next background check) finds it. tipoMsj 1 = message, 2 = notification. With
     * attachmentName non-null a generated PDF is attached. Returns the new codMensaje.
     */
    public static int addMensaje(String ruc, int tipoMsj, String asunto, String html, String attachmentName) {
        synchronized (LOCK) {
            Message m = new Message();
            m.codMensaje = nextMensaje++;
            m.ruc = ruc;
            m.tipoMsj = tipoMsj;
            m.asunto = asunto;
            m.html = html != null ? html : "<p>" + Http.esc(asunto) + "</p>";
            m.fecha = LocalDateTime.now();
            if (attachmentName != null) attach(m, attachmentName);
            MESSAGES.add(m);
            return m.codMensaje;
        }
    }

    static Attachment attach(Message m, String name) {
        Attachment a = new Attachment();
        a.codArchivo = nextArchivo++;
        a.nombre = name;
        Taxpayer t = taxpayer(m.ruc);
        a.bytes = Pdf.of(name, List.of("Buzon SOL - " + m.asunto, "RUC: " + m.ruc,
                "Contribuyente: " + (t == null ? "" : t.name), "Fecha: " + m.fecha.format(DMYHM)));
        m.adjuntos.add(a);
        return a;
    }

    // =========================================================================== backend

    public static final class Company {
        public int idEmpresa, idPlan, estado = 1;
        public String ruc, razonSocial, direccion, estadoSunat = "ACTIVO", condicionSunat = "HABIDO";
        public String telefono = "", correo = "", usuario = "";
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
        public final int idPlan, meses, dias, orden;
        public final String nombre, descripcion;
        public final double precio, precioNormal;

        Plan(int id, String nombre, String descripcion, int meses, int dias, double precio, double precioNormal) {
            this.idPlan = id; this.nombre = nombre; this.descripcion = descripcion; this.meses = meses;
            this.dias = dias; this.precio = precio; this.precioNormal = precioNormal; this.orden = id;
        }
    }

    public static final class Module {
        public final int idModulo;
        public final String codigo, nombre, descripcion, icono, color, activity;
        public final boolean admin;

        Module(int id, String codigo, String nombre, String descripcion, String icono, String color, String cls, boolean admin) {
            this.idModulo = id; this.codigo = codigo; this.nombre = nombre; this.descripcion = descripcion;
            this.icono = icono; this.color = color; this.activity = "com.elvador.miconta." + cls; this.admin = admin;
        }
    }

    public static final class Client {
        public int idCliente, idEmpresa;
        public String tipoDocumento, numeroDocumento, razonSocial, direccion = "-", departamento = "", provincia = "", distrito = "";
    }

    /** An order for a plan (registration or renewal). estado is "PENDIENTE" unless a test changes it. */
    public static final class Order {
        public int idOrden, idPlan, idRol, idEmpresa, idUsuario, idDispositivo;
        public String uuid, ruc, tipoOperacion, estado = "PENDIENTE";
        public double monto;
        public boolean activada;
        public LocalDateTime creada = LocalDateTime.now();
        public final Map<String, Object> datos = new LinkedHashMap<>();
    }

    /** A receipt as the backend stores it after a sync (keys of RHJsonBuilder / ReciboJsonConverter). */
    public static final class BReceipt {
        public String ruc, numero, fecha, estado, cliente, documento, moneda, tipoRenta, periodo;
        public double rentaBruta, impuesto, aporteAfp, aporteSnp, rentaNeta, pendiente;
    }

    public static final class BContrib {
        public String ruc, periodo, codigoTributo, tributo, formulario, fechaPresentacion, rucEmpleador, empresa;
        public String indicadorAsegurado, indicadorNovedad;
        public long numeroOrden;
        public double base, monto;
    }

    public static final List<Company> COMPANIES = new ArrayList<>();
    public static final List<User> USERS = new ArrayList<>();
    public static final List<Device> DEVICES = new ArrayList<>();
    public static final List<Plan> PLANS = new ArrayList<>();
    public static final List<Module> MODULES = new ArrayList<>();
    public static final Map<Integer, String> ROLES = new LinkedHashMap<>();
    public static final List<Client> CLIENTS = new ArrayList<>();
    public static final List<Order> ORDERS = new ArrayList<>();
    public static final List<BReceipt> B_RECEIPTS = new ArrayList<>();
    public static final List<BContrib> B_CONTRIBS = new ArrayList<>();
    /** Deductible-expense summaries saved per "ruc|year" (each a map of the keys the app sends). */
    public static final Map<String, List<Map<String, Object>>> B_GASTOS = new LinkedHashMap<>();
    /** Items of the generic sync endpoints (retenciones, facturas) per "module|ruc". */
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
        for (Order o : ORDERS) if (o.idOrden == idOrden || (uuid != null && !uuid.isEmpty() && uuid.equals(o.uuid))) return o;
        return null;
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

    // =========================================================================== seed

    private static Taxpayer tp(String ruc, String dni, String user, String pass, String name, String address,
                               String ubigeo, String dep, String prov, String dist) {
        Taxpayer t = new Taxpayer(ruc, dni, user, pass, name, address, ubigeo, dep, prov, dist);
        TAXPAYERS.put(ruc, t);
        return t;
    }

    private static LocalDate monthDay(int monthsBack, int day) {
        LocalDate first = HOY.withDayOfMonth(1).minusMonths(monthsBack);
        LocalDate d = first.plusDays(day - 1);
        return d.isAfter(HOY) ? HOY : d;
    }

    private static Receipt rh(String issuer, LocalDate fecha, String tipo, String doc, String nombre, String desc,
                              double importe, boolean pagado) {
        Receipt r = new Receipt();
        r.issuerRuc = issuer;
        r.fecha = fecha;
        r.tipoDocCliente = tipo;
        r.docCliente = doc;
        r.nombreCliente = nombre;
        Taxpayer c = taxpayer(doc);
        if (c != null) r.direccionCliente = c.address;
        r.descripcion = desc;
        r.importe = importe;
        r.pagado = pagado;
        r.medioPago = pagado ? "001" : "";
        r.formaPago = pagado ? "Al Contado" : "Al Credito";
        r.retencion = "6".equals(tipo) && doc.startsWith("20") && importe > 1500;
        r.retencionMonto = r.retencion ? Math.round(importe * 8) / 100.0 : 0;
        RECEIPTS.add(r);
        return r;
    }

    private static void number(String issuer) {
        List<Receipt> l = issuedBy(issuer);
        l.sort((a, b) -> a.fecha.compareTo(b.fecha));
        int n = 1;
        for (Receipt r : l) r.numero = n++;
    }

    private static Declaration decl(String ruc, String form, String desc, String periodo, LocalDate fecha,
                                    String tributo, double importe) {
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

    private static void contrib(String ruc, String periodo, String codTrib, String tributo, String emplRuc,
                                long orden, double base, double monto) {
        LocalDate pres = LocalDate.parse(periodo + "01", DateTimeFormatter.BASIC_ISO_DATE).plusMonths(1).plusDays(13);
        if (pres.isAfter(HOY)) return;
        Contrib c = new Contrib();
        c.periodo = periodo; c.codTrib = codTrib; c.tributo = tributo; c.empleadorRuc = emplRuc;
        c.empleador = taxpayer(emplRuc).name; c.numOrden = orden; c.fechaPres = pres; c.base = base; c.monto = monto;
        contribs(ruc).add(c);
    }

    private static void gasto(String ruc, String rubro, String emisor, String codTipo, String tipo, String serie,
                              int numero, LocalDate fecha, double monto, String inconsistencia) {
        if (fecha.isAfter(HOY)) return;
        Gasto g = new Gasto();
        g.ruc = ruc; g.rubro = rubro; g.rucEmisor = emisor; g.codTipoDoc = codTipo; g.tipoDoc = tipo;
        g.serie = serie; g.numero = String.valueOf(numero); g.fecha = fecha; g.monto = monto;
        g.inconsistencia = inconsistencia;
        Taxpayer t = taxpayer(emisor);
        g.razonSocial = t != null ? t.name : "PAREDES LUNA MARIA";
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
        // --- taxpayers without SOL credentials (customers, employers, bank, issuers of expenses)
        tp("20601234565", null, null, null, "COMERCIAL ANDINA DEMO S.A.C.", "CAL. LAS ORQUIDEAS 456", "150122", "LIMA", "LIMA", "MIRAFLORES");
        tp("20605551115", null, null, null, "CONSULTORA PACIFICO DEMO E.I.R.L.", "AV. EJERCITO 789", "040126", "AREQUIPA", "AREQUIPA", "YANAHUARA");
        tp("20607773336", null, null, null, "SERVICIOS INTEGRALES NORTE DEMO S.A.", "JR. PIZARRO 321", "130101", "LA LIBERTAD", "TRUJILLO", "TRUJILLO");
        tp("20100100003", null, null, null, "BANCO DEMOSTRACION DEL PERU", "AV. REPUBLICA DE PANAMA 3055", "150131", "LIMA", "LIMA", "SAN ISIDRO");
        tp("20608884441", null, null, null, "INVERSIONES SUR DEMO S.A.C.", "AV. JAVIER PRADO ESTE 1200", "150130", "LIMA", "LIMA", "SAN BORJA");
        tp("20609995557", null, null, null, "MUNICIPALIDAD DISTRITAL DEMO", "PLAZA PRINCIPAL S/N", "150101", "LIMA", "LIMA", "LIMA");
        tp("20602227775", null, null, null, "RESTAURANTE EL BUEN SABOR DEMO S.A.C.", "AV. LARCO 555", "150122", "LIMA", "LIMA", "MIRAFLORES");
        tp("20603338881", null, null, null, "HOTEL COSTA DEMO S.A.C.", "MALECON CISNEROS 900", "150122", "LIMA", "LIMA", "MIRAFLORES");
        tp("10401112222", "40111222", null, null, "SALAZAR VEGA JORGE ANTONIO", "CAL. LOS PINOS 140", "150130", "LIMA", "LIMA", "SAN BORJA").profesion = "MEDICO";
        tp("10422334411", "42233441", null, null, "CHAVEZ RIOS ANA LUCIA", "AV. AREQUIPA 2450", "150116", "LIMA", "LIMA", "LINCE").profesion = "ABOGADO";
        tp("10088776653", "08877665", null, null, "MENDOZA PAZ VICTOR HUGO", "JR. HUIRACOCHA 1100", "150113", "LIMA", "LIMA", "JESUS MARIA");

        // --- taxpayers with SOL credentials (the app's users)
        Taxpayer rosa = tp("10456789124", "45678912", "PRUEBA01", "Clave123", "QUISPE MAMANI ROSA ELENA",
                "AV. LOS PROCERES 123", "150135", "LIMA", "LIMA", "SAN MARTIN DE PORRES");
        Taxpayer luis = tp("10412345679", "41234567", "VENCE002", "Clave456", "HUAMAN TORRES LUIS ALBERTO",
                "JR. AYACUCHO 456", "040101", "AREQUIPA", "AREQUIPA", "AREQUIPA");
        Taxpayer carmen = tp("10701122335", "70112233", "NUEVO003", "Clave789", "ROJAS DIAZ CARMEN JULIA",
                "CAL. SAN MARTIN 78", "130101", "LA LIBERTAD", "TRUJILLO", "TRUJILLO");

        // --- RH receipts issued by rosa over the last 14 months (one unpaid, one reverted)
        String[][] clientes = {{"6", "20601234565"}, {"6", "20605551115"}, {"6", "20607773336"}, {"1", "40998877"}};
        double[] montos = {1800, 2500, 950, 3200, 1200, 2750, 1600, 4000, 1350, 2200, 3100, 900, 1750, 2600};
        for (int k = 0; k < montos.length; k++) {
            String[] c = clientes[k % clientes.length];
            Taxpayer ct = taxpayer(c[1]);
            Receipt r = rh(rosa.ruc, monthDay(k, k == 0 ? 1 : 10), c[0], c[1], ct != null ? ct.name : "PAREDES LUNA MARIA",
                    k % 2 == 0 ? "SERVICIO DE ASESORIA CONTABLE" : "SERVICIO DE CONSULTORIA TRIBUTARIA", montos[k], k != 2);
            if (k == 5) r.estado = "REVERTIDO";
        }
        for (int k = 0; k < 5; k++) {
            rh(luis.ruc, monthDay(k, 5), "6", "20607773336", taxpayer("20607773336").name,
                    "SERVICIO DE MANTENIMIENTO DE EQUIPOS", 1400 + 150 * k, true);
        }
        rh(carmen.ruc, monthDay(0, 1), "6", "20605551115", taxpayer("20605551115").name, "DISENO GRAFICO", 1300, true);
        rh(carmen.ruc, monthDay(2, 8), "1", "40998877", "PAREDES LUNA MARIA", "CLASES PARTICULARES", 600, true);
        // --- RH received by rosa (professional services she paid: also her "servicios profesionales" expenses)
        for (int k = 0; k < 6; k++) {
            rh(k % 2 == 0 ? "10401112222" : "10422334411", monthDay(k * 2, 12), "6", rosa.ruc, rosa.name,
                    k % 2 == 0 ? "CONSULTA MEDICA" : "ASESORIA LEGAL", k % 2 == 0 ? 250 : 600, true);
        }
        for (Taxpayer t : TAXPAYERS.values()) number(t.ruc);

        // --- ITF movements reported by the bank, two per month over 24 months
        for (String ruc : new String[]{rosa.ruc, luis.ruc}) {
            for (int k = 0; k < 24; k++) {
                for (int j = 0; j < 2; j++) {
                    Itf i = new Itf();
                    i.periodo = HOY.minusMonths(k).format(YM);
                    i.codigoOperacion = j == 0 ? "13" : "01";
                    i.movimiento = j == 0 ? "DEPOSITO EN CUENTA" : "RETIRO EN VENTANILLA";
                    i.tipo = j == 0 ? "ABONO" : "CARGO";
                    i.base = j == 0 ? 2000 + 137 * k : 800 + 45 * k;
                    i.impuesto = Math.round(i.base * 0.005) / 100.0; // 0.005 %
                    i.bancoRuc = "20100100003";
                    i.bancoNombre = taxpayer("20100100003").name;
                    ITF.add(new Object[]{ruc, i}.length == 2 ? tag(i, ruc) : i);
                }
            }
        }

        // --- contributions: 5th-category retentions by an employer; CAS months (052100 + 030402, same order)
        for (int k = 1; k <= 14; k++) {
            String per = HOY.minusMonths(k).format(YM);
            contrib(rosa.ruc, per, "030502", "RENTA QUINTA CATEGORIA RETENCIONES", "20608884441", 880000000L + k, 3500, 77);
            if (k <= 4) {
                long orden = 890000000L + k;
                contrib(rosa.ruc, per, "052100", "ESSALUD SEGURO REGULAR TRABAJADOR", "20609995557", orden, 2000, 180);
                contrib(rosa.ruc, per, "030402", "RENTA CUARTA CATEGORIA RETENCIONES", "20609995557", orden, 2000, 160);
            }
        }

        // --- declarations: monthly 0616 payments, annual 0709 returns
        for (int k = 1; k <= 6; k++) {
            LocalDate f = HOY.withDayOfMonth(1).minusMonths(k - 1).plusDays(15);
            if (f.isAfter(HOY)) continue;
            Declaration d = decl(rosa.ruc, "0616", "TRABAJADORES INDEPENDIENTES - PAGO A CUENTA",
                    HOY.minusMonths(k).format(YM), f, "3041 RENTA 4TA CATEGORIA CUENTA PROPIA", 64 + 8 * k);
            d.numNAbono = String.valueOf(d.numOrden + 500000L);
        }
        for (int y = 1; y <= 2; y++) {
            LocalDate f = LocalDate.of(HOY.getYear() - y + 1, 3, 25);
            if (f.isAfter(HOY)) continue;
            decl(rosa.ruc, "0709", "DECLARACION ANUAL RENTA PERSONAS NATURALES", String.valueOf(HOY.getYear() - y) + "13",
                    f, "3073 REGULARIZACION RENTAS DE TRABAJO", 0);
        }
        decl(luis.ruc, "0616", "TRABAJADORES INDEPENDIENTES - PAGO A CUENTA", HOY.minusMonths(2).format(YM),
                monthDay(1, 16), "3041 RENTA 4TA CATEGORIA CUENTA PROPIA", 48);

        // --- mailbox
        msg(rosa.ruc, 1, 3, "Recordatorio: vencimiento de obligaciones mensuales",
                "<p>Estimado contribuyente, le recordamos que el vencimiento de sus obligaciones del periodo "
                        + HOY.minusMonths(1).format(YM) + " es segun su ultimo digito de RUC.</p>");
        attach(msg(rosa.ruc, 1, 12, "Constancia de presentacion Formulario Virtual 616",
                "<p>Se adjunta la constancia de presentacion de su declaracion.</p>"), "Constancia_616.pdf");
        Message n3 = msg(rosa.ruc, 2, 20, "Resolucion de Intendencia N 0230240012345", "");
        n3.indTexto = 3;
        n3.url = "/ol-ti-itvisornoti/visor/verDocumento?codMensaje=" + n3.codMensaje;
        Attachment a3 = attach(n3, "RI_0230240012345.pdf");
        n3.html = Json.write(Json.obj("numruc", rosa.ruc, "numero", "0230240012345", "nombre", "RI_0230240012345.pdf",
                "dependencia", "0023", "sistema", "6", "id_archivo", String.valueOf(a3.codArchivo), "id_anexo", "0",
                "fecha_deposito", n3.fecha.format(DMYHM), "cod_mensaje", String.valueOf(n3.codMensaje)));
        msg(rosa.ruc, 2, 45, "Esquela de citacion N 0230-2024-000777", "<p>Se le cita a presentar informacion.</p>");
        msg(luis.ruc, 1, 5, "Su clave SOL fue utilizada desde un nuevo dispositivo", "<p>Si no fue usted, cambie su clave.</p>");

        // --- deductible expenses for this year and last year
        for (int y = 0; y <= 1; y++) {
            int year = HOY.getYear() - y;
            for (int m = 1; m <= 12; m++) {
                LocalDate f = LocalDate.of(year, m, 20);
                gasto(rosa.ruc, "AI", "10088776653", "13", "RECIBO DE ARRENDAMIENTO", "0001", 100 * year % 1000 + m, f, 1200, null);
                gasto(rosa.ruc, "ES", "45678912", "00", "APORTE ESSALUD", "-", m, f, 101.70, null);
                if (m % 2 == 1) {
                    gasto(rosa.ruc, "HR", m % 4 == 1 ? "20602227775" : "20603338881", "01", "FACTURA", "F001",
                            3000 + m + 12 * y, LocalDate.of(year, m, 7), 85.50 + 20 * m, null);
                }
            }
            gasto(rosa.ruc, "HR", "20602227775", "01", "FACTURA", "F001", 3999 - y, LocalDate.of(year, 1, 28), 154.00, "01");
        }

        // ================================================================= backend
        PLANS.add(new Plan(1, "Plan Mensual", "Acceso completo por 1 mes", 1, 30, 29.90, 29.90));
        PLANS.add(new Plan(2, "Plan Trimestral", "Acceso completo por 3 meses", 3, 90, 79.90, 89.70));
        PLANS.add(new Plan(3, "Plan Anual", "Acceso completo por 12 meses", 12, 365, 299.00, 358.80));
        ROLES.put(1, "Administrador");
        ROLES.put(2, "Contador");
        ROLES.put(3, "Asistente");
        String[][] mods = {
                {"EMITIR_RH", "Emitir RH", "Emitir recibos por honorarios", "ic_mod_emitir", "#1565C0", "activity_EmitirRH"},
                {"RH_EMITIDOS", "RH emitidos", "Consulta de recibos emitidos", "ic_mod_rh_emitidos", "#2E7D32", "activity_consulta_rhemisor"},
                {"RH_RECIBIDOS", "RH recibidos", "Consulta de recibos recibidos", "ic_mod_rh_recibidos", "#00838F", "activity_consulta_rhreceptor"},
                {"ITF", "ITF", "Impuesto a las transacciones financieras", "ic_mod_itf", "#6A1B9A", "activity_consulta_itf"},
                {"CONTRIBUCIONES", "Contribuciones", "Contribuciones y retenciones", "ic_mod_contribuciones", "#EF6C00", "activity_consulta_contribuciones"},
                {"DECLARACIONES", "Declaraciones", "Declaraciones y pagos", "ic_mod_declaraciones", "#4E342E", "activity_consulta_declaraciones"},
                {"SUSPENSION_1609", "Suspension 4ta", "Suspension de retenciones (1609)", "ic_mod_suspension", "#C62828", "activity_suspension_1609"},
                {"BUZON", "Buzon SOL", "Mensajes y notificaciones", "ic_mod_buzon", "#283593", "activity_buzon"},
                {"GASTOS", "Gastos deducibles", "Gastos deducibles del ano", "ic_mod_gastos", "#558B2F", "activity_gastos_deducibles"},
                {"RENTA_TRABAJO", "Renta de trabajo", "Determinacion anual", "ic_mod_renta", "#AD1457", "activity_determinacion_renta_trabajo"},
                {"ESTADISTICA", "Estadistica", "Resumen de facturacion", "ic_mod_estadistica", "#0277BD", "activity_estadistica"},
                {"ALERTAS", "Alertas", "Alertas tributarias", "ic_mod_alertas", "#F9A825", "activity_alertas"},
                {"REPORTES", "Reportes", "Reportes", "ic_mod_reportes", "#37474F", "activity_reportes"},
                {"CLIENTES", "Clientes", "Empresas y usuarios", "ic_mod_clientes", "#00695C", "activity_clientes"},
                {"ASIGNAR_MODULOS", "Asignar modulos", "Modulos por usuario", "ic_mod_asignar", "#5D4037", "activity_asignar_modulos"},
        };
        for (int i = 0; i < mods.length; i++) {
            String[] m = mods[i];
            MODULES.add(new Module(i + 1, m[0], m[1], m[2], m[3], m[4], m[5], i >= 13));
        }
        Company c1 = addCompany(rosa.ruc, 3, HOY.plusDays(200));
        c1.correo = "rosa.quispe@correo.example";
        c1.telefono = "987654321";
        Company c2 = addCompany(luis.ruc, 1, HOY.minusDays(10)); // plan expired ten days ago
        c2.correo = "luis.huaman@correo.example";
        c2.telefono = "912345678";
        User u1 = addUser(c1.idEmpresa, rosa.user, rosa.name, 1, true);
        u1.correo = c1.correo;
        addUser(c2.idEmpresa, luis.user, luis.name, 1, true);
        User u3 = addUser(c1.idEmpresa, "ASISTE01", "PAREDES LUNA MARIA", 3, false);
        u3.modulos.retainAll(Set.of(1, 2, 3, 8));
        Device d = new Device();
        d.idDispositivo = nextDispositivo++;
        d.idUsuario = u1.idUsuario;
        d.uuid = "11111111-2222-3333-4444-555555555555";
        d.nombre = "Telefono de Rosa"; d.fabricante = "Demo"; d.modelo = "Demo 1"; d.androidVersion = "15"; d.versionApp = "1.0";
        DEVICES.add(d);
        // the backend already holds what the two companies synced before (receipts and their customers)
        for (Company c : List.of(c1, c2)) {
            for (Receipt r : issuedBy(c.ruc)) {
                B_RECEIPTS.add(toBackend(r));
                addClient(c.idEmpresa, r.tipoDocCliente, r.docCliente, r.nombreCliente);
            }
        }
        Order o = new Order(); // a renewal order of the expired company, never paid
        o.idOrden = nextOrden2++;
        o.uuid = "0a0b0c0d-0000-4000-8000-000000000001";
        o.ruc = c2.ruc; o.idEmpresa = c2.idEmpresa; o.idPlan = 1; o.monto = 29.90; o.tipoOperacion = "RENOVACION";
        ORDERS.add(o);
    }

    /** ITF rows are kept with the RUC of the taxpayer they belong to. */
    static final Map<Itf, String> ITF_OWNER = new java.util.IdentityHashMap<>();

    private static Itf tag(Itf i, String ruc) {
        ITF_OWNER.put(i, ruc);
        return i;
    }

    static BReceipt toBackend(Receipt r) {
        BReceipt b = new BReceipt();
        b.ruc = r.issuerRuc;
        b.numero = r.numeroCompleto();
        b.fecha = r.fecha.format(ISO);
        b.estado = r.estado;
        b.cliente = r.nombreCliente;
        b.documento = r.docCliente;
        b.moneda = r.moneda;
        b.tipoRenta = "A";
        b.periodo = r.fecha.format(YM);
        b.rentaBruta = r.importe;
        b.impuesto = r.retencionMonto;
        b.rentaNeta = r.neto();
        b.pendiente = r.pagado ? 0 : r.neto();
        return b;
    }
}
