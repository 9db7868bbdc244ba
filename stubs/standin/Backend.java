// Stand-in for the app's own PHP backend (hosts api-server.example, app-server.example,
// servicio.example, servidor.example, sync-server.example, sync.example, api.example; the ApiClient
// base is https://api.example/api/). Every host serves the same endpoints under /api/; answers are
// computed from Data and posted data changes it. Payments belong to a billing service: no order is
// ever paid here (only a test may set an order's estado to "PAGADO").
package standin;

import standin.Data.BContrib;
import standin.Data.BReceipt;
import standin.Data.Client;
import standin.Data.Company;
import standin.Data.Device;
import standin.Data.Module;
import standin.Data.Order;
import standin.Data.Plan;
import standin.Data.Taxpayer;
import standin.Data.User;
import standin.Http.Req;
import standin.Http.Resp;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.Data.ISO;
import static standin.Data.company;
import static standin.Data.user;
import static standin.Json.obj;

final class Backend {
  private Backend() {
  }

  static Resp handle(Req r) {
    String ep = r.path.replaceAll("/+", "/").replaceFirst("^/api/", "");
    int year = LocalDate.now().getYear();
    User u = user(r.pInt("idUsuario", "IdUsuario"));
    Company c = companyOf(r);
    Object res;
    switch (ep) {
      case "sincronizar_recibos.php": res = syncRecibos(c, list(r, "recibos")).json(); break;
      case "sincronizar_contribuciones.php":
      case "contribuciones/guardar.php": res = syncContribs(c, list(r, "contribuciones")).json(); break;
      case "sincronizar_clientes.php":
      case "sincronizar_retenciones.php":
      case "sincronizar_facturas.php": res = syncGeneric(ep, c, r).json(); break;
      case "sincronizar.php": {
        Sync a = syncRecibos(c, list(r, "recibos")), b = syncContribs(c, list(r, "contribuciones"));
        a.ins += b.ins; a.upd += b.upd; a.omit += b.omit;
        res = a.json();
        break;
      }
      case "gastos_deducibles/guardar.php": res = guardarGastos(r, c); break;
      case "monto_maximo_ingresos/obtener.php":
        res = obj("ok", true, "mensaje", "OK", "monto_ingreso", (double) Math.round(Data.tope1609(year) / 12), "periodo", LocalDate.now().format(Data.YM));
        break;
      case "retenciones_4ta/obtener.php": res = obj("ok", true, "mensaje", "OK", "monto", Data.tope1609(year), "anio", year); break;
      case "determinacion_renta_trabajo/obtener.php": res = determinacion(r); break;
      case "dashboard.php": res = dashboard(r.p("ruc")); break;
      case "empresa/buscar_ruc.php": res = buscarRuc(r.p("ruc")); break;
      case "empresa/guardar.php": res = guardarEmpresa(r, false); break;
      case "empresa/actualizar.php": res = guardarEmpresa(r, true); break;
      case "empresa/validar.php": res = validarEmpresa(company(r.p("ruc"))); break;
      case "empresa/existe.php": {
        Company e = company(r.p("ruc"));
        long dias = e == null || e.vence == null ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), e.vence);
        res = obj("success", true, "existe", e != null, "estado", e != null && e.estado == 1, "tienePlan", e != null && e.idPlan > 0,
            "planVigente", e != null && e.vence != null && dias >= 0, "diasRestantes", (int) dias);
        break;
      }
      case "usuarios/sincronizar.php": res = sincronizarUsuario(r); break;
      case "terminos/validar.php":
        res = api(u != null && u.terminos, u == null ? "Usuario no encontrado" : u.terminos ? "Terminos aceptados" : "Debe aceptar los terminos y condiciones");
        break;
      case "terminos/aceptar.php":
        if (u != null) u.terminos = true;
        res = api(u != null, u == null ? "Usuario no encontrado" : "Terminos aceptados");
        break;
      case "dispositivos/registrar.php": res = registrarDispositivo(r, u); break;
      case "dispositivos/actualizarBiometria.php": {
        res = api(false, "Dispositivo no encontrado");
        for (Device d : Data.DEVICES) {
          if (d.idDispositivo != r.pInt("idDispositivo")) continue;
          d.biometria = r.pInt("estado") == 1 || r.p("estado").equals("true");
          res = api(true, d.biometria ? "Biometria activada" : "Biometria desactivada");
        }
        break;
      }
      case "listar_modulos.php":
      case "modulos/listar_usuario.php": {
        boolean all = ep.startsWith("modulos/");
        List<Object> l = new ArrayList<>();
        for (Module m : Data.MODULES) if (u != null && (all || u.modulos.contains(m.idModulo))) l.add(modulo(m, u.modulos.contains(m.idModulo)));
        String msg = u == null ? "Usuario no encontrado" : "OK";
        res = all ? obj("success", u != null, "mensaje", msg, "data", l) : obj("ok", u != null, "mensaje", msg, "modulos", l);
        break;
      }
      case "modulos/guardar.php": res = guardarModulos(r, u); break;
      case "roles/listar.php": {
        List<Object> l = new ArrayList<>();
        Data.ROLES.forEach((id, n) -> l.add(obj("IdRol", id, "Nombre", n)));
        res = obj("success", true, "mensaje", "OK", "data", l);
        break;
      }
      case "clientes/listar.php": res = listarClientes(r.pInt("idEmpresa")); break;
      case "clientes/cambiar_estado.php": res = cambiarEstado(r, u); break;
      case "clientes/guardar.php": res = guardarUsuario(r); break;
      case "clientes/eliminar.php":
        res = u != null && Data.USERS.remove(u) ? api(true, "Usuario eliminado") : api(false, "No se encontro el usuario");
        break;
      case "clientes_buscar.php": res = buscarCliente(u == null ? 0 : u.idEmpresa, r.p("NumeroDocumento")); break;
      case "clientes_comerciales_buscar.php": res = buscarCliente(r.pInt("IdEmpresa"), r.p("NumeroDocumento")); break;
      case "planes/listar_planes.php": res = planes(); break;
      case "planes/listar.php": res = obj("success", true, "mensaje", "OK", "planes", planes()); break;
      case "planes/actualizar_plan.php": {
        Company e = company(r.pInt("IdEmpresa"));
        for (Order o : Data.ORDERS) {
          if (e != null && o.ruc.equals(e.ruc) && o.idPlan == r.pInt("IdPlan") && paid(o)) return Resp.json(activar(o));
        }
        return Resp.json(402, api(false, "No hay un pago confirmado para este plan"));
      }
      case "ordenes/crear.php": res = crearOrden(r); break;
      case "pagos/estado.php": {
        Order o = Data.order(r.pInt("idOrden"), r.p("uuid"));
        res = obj("success", o != null, "mensaje", o == null ? "Orden no encontrada" : "Orden " + o.estado, "orden", o == null ? null
            : obj("idOrden", o.idOrden, "uuid", o.uuid, "ruc", o.ruc, "idPlan", o.idPlan, "monto", o.monto, "estado", o.estado,
            "tipoOperacion", o.tipoOperacion, "fechaCreacion", o.creada.format(Data.DMYHM), "activada", o.activada));
        break;
      }
      case "pagos/simular.php":
      case "ordenes/activar.php": res = activar(Data.order(r.pInt("idOrden"), r.p("uuid"))); break;
      case "renovacion/obtener_datos.php": {
        Company e = company(r.p("ruc"));
        res = obj("success", e != null, "mensaje", e == null ? "Empresa no registrada" : "OK", "empresa", e == null ? null : empresa(e));
        break;
      }
      default: return Resp.json(404, obj("ok", false, "success", false, "mensaje", "Endpoint no encontrado: " + ep));
    }
    return Resp.json(res);
  }

  // ------------------------------------------------------------------ helpers

  static Map<String, Object> api(boolean success, String message) {
    return obj("success", success, "message", message, "mensaje", message);
  }

  static Map<String, Object> api(boolean success, String message, String key, Object value) {
    Map<String, Object> m = api(success, message);
    m.put(key, value);
    return m;
  }

  @SuppressWarnings("unchecked")
  static List<Map<String, Object>> list(Req r, String key) {
    List<Map<String, Object>> out = new ArrayList<>();
    Object v = Http.get(r.json, key);
    if (v instanceof List) for (Object o : (List<Object>) v) if (o instanceof Map) out.add((Map<String, Object>) o);
    return out;
  }

  static String s(Map<String, Object> m, String... keys) {
    return Http.str(Http.get(m, keys)).trim();
  }

  static double d(Map<String, Object> m, String... keys) {
    return Http.toDouble(Http.get(m, keys));
  }

  /** The company a request is about: "ruc" (top level or in a "usuario" object), else "idEmpresa", else the user in "usuario"/"idUsuario". */
  @SuppressWarnings("unchecked")
  static Company companyOf(Req r) {
    Object u = Http.get(r.json, "usuario");
    String ruc = r.p("ruc", "RUC");
    if (ruc.isEmpty() && u instanceof Map) ruc = s((Map<String, Object>) u, "ruc");
    if (!ruc.isEmpty()) return company(ruc);
    if (r.pInt("idEmpresa") > 0) return company(r.pInt("idEmpresa"));
    User user = user(u instanceof Map ? 0 : r.pInt("usuario", "idUsuario"));
    return user == null ? null : company(user.idEmpresa);
  }

  /** A SyncResult as SyncParser reads it. */
  static final class Sync {
    int ins, upd, omit, nuevos;
    String error;
    final long t0 = System.nanoTime();

    Sync(Company c) {
      if (c == null) error = "Empresa no registrada";
    }

    Map<String, Object> json() {
      return obj("ok", error == null, "insertados", ins, "actualizados", upd, "omitidos", omit, "nuevosClientes", nuevos,
          "tiempo", (System.nanoTime() - t0) / 1000000 + " ms", "alertas", error == null ? List.of() : List.of(error));
    }
  }

  static String tipoDoc(String doc) {
    return doc.length() == 11 ? "6" : doc.length() == 8 ? "1" : "4";
  }

  // ------------------------------------------------------------------ sync

  /** Receipts (keys of RHJsonBuilder or ReciboJsonConverter) upserted by numero; unknown customers become clients. */
  static Sync syncRecibos(Company c, List<Map<String, Object>> items) {
    Sync res = new Sync(c);
    for (Map<String, Object> m : c == null ? List.<Map<String, Object>>of() : items) {
      BReceipt n = new BReceipt();
      n.ruc = c.ruc;
      n.numero = s(m, "numero", "numero_documento");
      LocalDate f = Portal.date(s(m, "fecha", "fecha_emision"));
      n.fecha = f == null ? "" : f.format(ISO);
      n.periodo = s(m, "periodo").isEmpty() && f != null ? f.format(Data.YM) : s(m, "periodo");
      n.estado = s(m, "estado");
      n.cliente = s(m, "cliente", "razon_social");
      n.documento = s(m, "documento", "numero_identificacion");
      n.moneda = s(m, "moneda");
      n.tipoRenta = s(m, "tipo_renta");
      n.rentaBruta = d(m, "renta_bruta");
      n.impuesto = d(m, "impuesto", "impuesto_renta");
      n.aporteAfp = d(m, "aporte_afp");
      n.aporteSnp = d(m, "aporte_snp");
      n.rentaNeta = d(m, "renta_neta");
      n.pendiente = d(m, "pendiente", "monto_pendiente_pago");
      if (n.numero.isEmpty()) { res.omit++; continue; }
      int i = 0;
      while (i < Data.B_RECEIPTS.size() && !(Data.B_RECEIPTS.get(i).ruc.equals(c.ruc) && Data.B_RECEIPTS.get(i).numero.equals(n.numero))) i++;
      if (i == Data.B_RECEIPTS.size()) { Data.B_RECEIPTS.add(n); res.ins++; }
      else if (!Data.B_RECEIPTS.get(i).toString().equals(n.toString())) { Data.B_RECEIPTS.set(i, n); res.upd++; }
      else res.omit++;
      if (!n.documento.isEmpty() && findClient(c.idEmpresa, n.documento) == null) {
        Data.addClient(c.idEmpresa, tipoDoc(n.documento), n.documento, n.cliente);
        res.nuevos++;
      }
    }
    return res;
  }

  /** Contributions (keys of ContribucionJsonConverter, or the report's own) upserted by periodo, tributo, order and employer. */
  static Sync syncContribs(Company c, List<Map<String, Object>> items) {
    Sync res = new Sync(c);
    for (Map<String, Object> m : c == null ? List.<Map<String, Object>>of() : items) {
      BContrib n = new BContrib();
      n.ruc = c.ruc;
      n.periodo = s(m, "periodo", "per_aporta");
      n.codigoTributo = s(m, "codigo_tributo", "cod_trib");
      n.tributo = s(m, "tributo");
      n.formulario = s(m, "formulario", "cod_formul");
      n.numeroOrden = (long) d(m, "numero_orden", "num_orden");
      n.fechaPresentacion = s(m, "fecha_presentacion", "fec_pres_form");
      n.rucEmpleador = s(m, "ruc");
      n.empresa = s(m, "empresa", "empl");
      n.base = d(m, "base_imponible", "mto_base_imp");
      n.monto = d(m, "monto_aportado", "mto_aporta");
      n.indicadorAsegurado = s(m, "indicador_asegurado", "ind_exist_aseg");
      n.indicadorNovedad = s(m, "indicador_novedad", "ind_novedad");
      if (n.periodo.isEmpty() || n.codigoTributo.isEmpty()) { res.omit++; continue; }
      int i = 0;
      for (; i < Data.B_CONTRIBS.size(); i++) {
        BContrib b = Data.B_CONTRIBS.get(i);
        if (b.ruc.equals(c.ruc) && b.periodo.equals(n.periodo) && b.codigoTributo.equals(n.codigoTributo) && b.numeroOrden == n.numeroOrden
            && b.rucEmpleador.equals(n.rucEmpleador)) break;
      }
      if (i == Data.B_CONTRIBS.size()) { Data.B_CONTRIBS.add(n); res.ins++; }
      else if (!Data.B_CONTRIBS.get(i).toString().equals(n.toString())) { Data.B_CONTRIBS.set(i, n); res.upd++; }
      else res.omit++;
    }
    return res;
  }

  /** clientes / retenciones / facturas: each object of the first array in the body is kept once (compared as JSON text). */
  @SuppressWarnings("unchecked")
  static Sync syncGeneric(String module, Company c, Req r) {
    Sync res = new Sync(c);
    if (c == null || r.json == null) return res;
    List<String> store = Data.B_GENERIC.computeIfAbsent(module + "|" + c.ruc, k -> new ArrayList<>());
    for (Object v : r.json.values()) {
      if (!(v instanceof List)) continue;
      for (Object o : (List<Object>) v) {
        if (store.contains(Json.write(o))) res.omit++;
        else { store.add(Json.write(o)); res.ins++; }
      }
      break;
    }
    return res;
  }

  /** gastos_deducibles/guardar.php {usuario, anio, gastos:[summary]}: replaces the year's saved summaries (blank rubros dropped). */
  static Object guardarGastos(Req r, Company c) {
    int anio = r.pInt("anio");
    if (c == null || anio < 2000) return obj("ok", false, "mensaje", c == null ? "Usuario no encontrado" : "Anio no valido");
    List<Map<String, Object>> kept = list(r, "gastos");
    int before = kept.size();
    kept.removeIf(g -> s(g, "rubro").isEmpty());
    Data.B_GASTOS.put(c.ruc + "|" + anio, kept);
    return obj("ok", true, "mensaje", "Gastos deducibles guardados", "anio", anio, "insertados", kept.size(), "omitidos", before - kept.size());
  }

  // ------------------------------------------------------------------ computations

  /**
   * determinacion_renta_trabajo/obtener.php {"usuario": idUsuario[, "anio"]} (default: this year), from what
   * was stored for the user's company: synced receipts (4th category; reverted excluded), synced 030502
   * contributions (5th category) and saved expense summaries (montoDeduccion). 20 % deduction (max 24 UIT),
   * 7 UIT, expenses (max 3 UIT), rates 8/14/17/20/30 % at 5/20/35/45 UIT.
   */
  static Object determinacion(Req r) {
    User u = user(r.pInt("usuario", "idUsuario"));
    Company c = u == null ? null : company(u.idEmpresa);
    if (c == null) return obj("ok", false, "mensaje", "Usuario no encontrado");
    int y = r.pInt("anio") < 2000 ? LocalDate.now().getYear() : r.pInt("anio");
    double uit = Data.uit(y), rb4 = 0, ret4 = 0, rb5 = 0, ret5 = 0, gastos = 0;
    for (BReceipt b : Data.B_RECEIPTS) {
      if (b.ruc.equals(c.ruc) && b.fecha.startsWith(y + "-") && !b.estado.equalsIgnoreCase("REVERTIDO")) { rb4 += b.rentaBruta; ret4 += b.impuesto; }
    }
    for (BContrib b : Data.B_CONTRIBS) {
      if (b.ruc.equals(c.ruc) && b.periodo.startsWith("" + y) && b.codigoTributo.equals("030502")) { rb5 += b.base; ret5 += b.monto; }
    }
    for (Map<String, Object> g : Data.B_GASTOS.getOrDefault(c.ruc + "|" + y, List.of())) gastos += d(g, "montoDeduccion");
    double ded20 = Math.min(rb4 * 0.2, 24 * uit), neta4 = rb4 - ded20, netaTrabajo = neta4 + rb5;
    double ded7 = Math.min(7 * uit, netaTrabajo), neta7 = netaTrabajo - ded7, extra = Math.min(Math.min(gastos, 3 * uit), neta7);
    double imponible = neta7 - extra, prev = 0, impuesto = 0;
    Map<String, Object> m = obj("ok", true, "mensaje", "OK", "anio", y, "ruc", c.ruc, "usuario", u.idUsuario, "uit", uit,
        "rentaBruta4ta", rb4, "deduccion20", ded20, "rentaNeta4ta", neta4, "rentaBruta5ta", rb5, "rentaNetaTrabajo", netaTrabajo,
        "deduccion7Uit", ded7, "rentaNeta7Uit", neta7, "gastosAdicionales", extra, "rentaImponible", imponible);
    double[] limits = {5 * uit, 20 * uit, 35 * uit, 45 * uit, Double.MAX_VALUE}, rates = {0.08, 0.14, 0.17, 0.20, 0.30};
    for (int i = 0; i < 5; i++) {
      double tramo = Math.round(Math.max(0, Math.min(imponible, limits[i]) - prev) * rates[i] * 100) / 100.0;
      m.put("impuestoTramo" + (i + 1), tramo);
      impuesto += tramo;
      prev = limits[i];
    }
    double saldo = impuesto - ret4 - ret5;
    m.putAll(obj("impuestoAnual", impuesto, "retenciones4ta", ret4, "retenciones5ta", ret5, "totalCreditos", ret4 + ret5,
        "saldoImpuesto", Math.max(0, saldo), "saldoAFavor", Math.max(0, -saldo)));
    return m;
  }

  /** dashboard.php?ruc=R: the company's synced receipts of this year (reverted excluded) and its clients. */
  static Object dashboard(String ruc) {
    Company c = company(ruc);
    if (c == null) return obj("ok", false, "mensaje", "Empresa no registrada");
    int recibos = 0, clientes = 0;
    double facturado = 0, pendiente = 0;
    double[] meses = new double[12];
    Map<String, Double> porCliente = new LinkedHashMap<>();
    for (BReceipt b : Data.B_RECEIPTS) {
      if (!b.ruc.equals(ruc) || !b.fecha.startsWith(LocalDate.now().getYear() + "-") || b.estado.equalsIgnoreCase("REVERTIDO")) continue;
      recibos++;
      facturado += b.rentaBruta;
      pendiente += b.pendiente;
      meses[Integer.parseInt(b.fecha.substring(5, 7)) - 1] += b.rentaBruta;
      porCliente.merge(b.cliente, b.rentaBruta, Double::sum);
    }
    for (Client cl : Data.CLIENTS) if (cl.idEmpresa == c.idEmpresa) clientes++;
    Map.Entry<String, Double> best = porCliente.entrySet().stream().max(Map.Entry.comparingByValue()).orElse(Map.entry("", 0.0));
    List<Object> mensual = new ArrayList<>();
    for (int i = 0; i < 12; i++) mensual.add(obj("mes", i + 1, "total", meses[i]));
    return obj("ok", true, "mensaje", "OK", "nombre", c.razonSocial, "clientes", clientes, "facturado", facturado, "pendiente", pendiente,
        "recibos", recibos, "mejorCliente", best.getKey(), "montoCliente", best.getValue(), "ticketPromedio",
        recibos == 0 ? 0.0 : facturado / recibos, "facturacionMensual", mensual);
  }

  // ------------------------------------------------------------------ companies, users, devices, modules, clients

  static Map<String, Object> empresa(Company c) {
    int admin = 0;
    for (User u : Data.USERS) if (u.idEmpresa == c.idEmpresa && admin == 0) admin = u.idUsuario;
    return obj("RUC", c.ruc, "RazonSocial", c.razonSocial, "Direccion", c.direccion, "EstadoSunat", c.estadoSunat, "CondicionSunat",
        c.condicionSunat, "Telefono", c.telefono, "Correo", c.correo, "Usuario", c.usuario, "IdPlan", c.idPlan, "IdEmpresa", c.idEmpresa,
        "IdUsuario", admin, "Estado", c.estado, "FechaVencimiento", c.vence == null ? "" : c.vence.format(ISO));
  }

  /** empresa/buscar_ruc.php?ruc=R: the RUC's SUNAT data (success, mensaje, ruc, razonSocial, direccion, estadoSunat, ...). */
  static Object buscarRuc(String ruc) {
    Taxpayer t = Data.taxpayer(ruc);
    if (t == null) return obj("success", false, "mensaje", "No se encontro el RUC " + ruc);
    return obj("success", true, "mensaje", "OK", "ruc", t.ruc, "razonSocial", t.name, "direccion", t.address, "estadoSunat", t.estado,
        "condicionSunat", t.condicion, "departamento", t.dep, "provincia", t.prov, "distrito", t.dist, "registrada", company(ruc) != null);
  }

  /** empresa/guardar.php (a new company, no plan until a paid order is activated) and empresa/actualizar.php; keys ruc, razonSocial, direccion, correo, telefono, estadoSunat, condicionSunat, usuario. */
  static Object guardarEmpresa(Req r, boolean update) {
    String ruc = r.p("ruc");
    Company c = company(ruc) != null ? company(ruc) : update ? company(r.pInt("idEmpresa")) : null;
    if (update && c == null) return api(false, "Empresa no registrada");
    if (!update) {
      if (!ruc.matches("\\d{11}") || r.p("razonSocial").isEmpty()) return api(false, "RUC o razon social no validos");
      if (c != null) return api(false, "La empresa ya esta registrada");
      c = Data.addCompany(ruc, 0, null);
    }
    if (!r.p("razonSocial").isEmpty()) c.razonSocial = r.p("razonSocial");
    if (!r.p("direccion").isEmpty()) c.direccion = r.p("direccion");
    if (!r.p("correo").isEmpty()) c.correo = r.p("correo");
    if (!r.p("telefono").isEmpty()) c.telefono = r.p("telefono");
    if (!r.p("estadoSunat").isEmpty()) c.estadoSunat = r.p("estadoSunat");
    if (!r.p("condicionSunat").isEmpty()) c.condicionSunat = r.p("condicionSunat");
    if (!r.p("usuario").isEmpty()) c.usuario = r.p("usuario");
    return api(true, update ? "Empresa actualizada" : "Empresa registrada", "idEmpresa", c.idEmpresa);
  }

  /** FORM CHOSEN for EmpresaApiService.validarEmpresa: POST empresa/validar.php {"ruc"} -> EmpresaResponse (codigo OK, NO_EXISTE, INACTIVA). */
  static Object validarEmpresa(Company c) {
    if (c == null) return obj("ok", false, "codigo", "NO_EXISTE", "mensaje", "La empresa no esta registrada", "empresa", null);
    return obj("ok", c.estado == 1, "codigo", c.estado == 1 ? "OK" : "INACTIVA", "mensaje", c.estado == 1 ? "Empresa registrada"
        : "La empresa esta desactivada", "empresa", empresa(c));
  }

  /**
   * FORM CHOSEN for UsuarioApiService.sincronizar: POST usuarios/sincronizar.php {"idEmpresa", "ruc", "usuario",
   * "nombre", "versionApp"} -> LoginUsuarioResponse. The user (company + SOL user) is created when first seen.
   * ok false with codigo NO_EXISTE, EMPRESA_INACTIVA, USUARIO_INACTIVO, SIN_PLAN or PLAN_VENCIDO (diasRestantes < 0).
   */
  static Object sincronizarUsuario(Req r) {
    Company c = company(r.pInt("idEmpresa")) != null ? company(r.pInt("idEmpresa")) : company(r.p("ruc"));
    if (c == null) return obj("ok", false, "codigo", "NO_EXISTE", "mensaje", "La empresa no esta registrada");
    User u = null;
    boolean first = true;
    for (User x : Data.USERS) {
      if (x.idEmpresa != c.idEmpresa) continue;
      first = false;
      if (x.usuario.equalsIgnoreCase(r.p("usuario"))) u = x;
    }
    if (u == null) u = Data.addUser(c.idEmpresa, r.p("usuario").toUpperCase(), r.p("nombre"), first ? 1 : 2, false);
    if (!r.p("nombre").isEmpty()) u.nombres = r.p("nombre");
    u.versionApp = r.p("versionApp");
    long dias = c.vence == null ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), c.vence);
    String[] res = c.estado != 1 ? new String[] {"EMPRESA_INACTIVA", "La empresa esta desactivada"}
        : u.estado != 1 ? new String[] {"USUARIO_INACTIVO", "El usuario esta desactivado"}
        : c.vence == null ? new String[] {"SIN_PLAN", "La empresa no tiene un plan activo"}
        : dias < 0 ? new String[] {"PLAN_VENCIDO", "Su plan vencio el " + c.vence.format(Data.DMY)} : new String[] {"OK", "Bienvenido(a)"};
    return obj("ok", res[0].equals("OK"), "mensaje", res[1], "codigo", res[0], "diasRestantes", (int) dias, "fechaVencimiento",
        c.vence == null ? "" : c.vence.format(ISO), "idEmpresa", c.idEmpresa, "idUsuario", u.idUsuario, "empresa", empresa(c));
  }

  static Object registrarDispositivo(Req r, User u) {
    if (u == null || r.p("uuid").isEmpty()) return api(false, u == null ? "Usuario no encontrado" : "Falta el identificador del dispositivo");
    Device d = Data.device(u.idUsuario, r.p("uuid"), r.json);
    Map<String, Object> m = api(true, "Dispositivo registrado", "idDispositivo", d.idDispositivo);
    m.put("biometriaActiva", d.biometria);
    return m;
  }

  static Map<String, Object> modulo(Module m, boolean sel) {
    return obj("idModulo", m.idModulo, "codigo", m.codigo, "nombre", m.nombre, "descripcion", m.descripcion, "icono", m.icono,
        "color", m.color, "activity", m.activity, "seleccionado", sel);
  }

  /** modulos/guardar.php GuardarModulosRequest {idUsuario, modulos:[Modulo]}: those with seleccionado true (or absent) become the user's. */
  static Object guardarModulos(Req r, User u) {
    if (u == null) return api(false, "Usuario no encontrado");
    u.modulos.clear();
    for (Map<String, Object> m : list(r, "modulos")) {
      Object flag = Http.get(m, "seleccionado");
      if ((flag == null || Http.str(flag).equals("true")) && Data.MODULES.stream().anyMatch(x -> x.idModulo == (int) d(m, "idModulo"))) {
        u.modulos.add((int) d(m, "idModulo"));
      }
    }
    return api(true, "Modulos actualizados correctamente.");
  }

  /** clientes/listar.php[?idEmpresa=N]: a JSON array of EmpresaUsuario, one per user. */
  static Object listarClientes(int idEmpresa) {
    List<Object> out = new ArrayList<>();
    for (User u : Data.USERS) {
      Company c = company(u.idEmpresa);
      if (c == null || idEmpresa > 0 && c.idEmpresa != idEmpresa) continue;
      Plan p = Data.plan(c.idPlan);
      out.add(obj("IdEmpresa", c.idEmpresa, "IdUsuario", u.idUsuario, "RUC", c.ruc, "RazonSocial", c.razonSocial, "usuario", u.usuario,
          "nombres", u.nombres, "correo", u.correo, "telefono", u.telefono, "Plan", p == null ? "" : p.nombre, "FechaVencimiento",
          c.vence == null ? "" : c.vence.format(ISO), "Estado", u.estado == 1 && c.estado == 1 ? 1 : 0, "CondicionSunat", c.condicionSunat,
          "Direccion", c.direccion, "EstadoSunat", c.estadoSunat, "NombreRol", Data.ROLES.get(u.idRol), "IdRol", u.idRol));
    }
    return out;
  }

  /** clientes/cambiar_estado.php {idUsuario, idEmpresa, estado}: the user's state (the company's when idUsuario is 0). */
  static Object cambiarEstado(Req r, User u) {
    int estado = r.pInt("estado") == 1 ? 1 : 0;
    Company c = company(r.pInt("idEmpresa"));
    if (u != null) u.estado = estado;
    else if (c != null) c.estado = estado;
    else return api(false, "No se encontro el cliente");
    return api(true, (u != null ? "Usuario" : "Empresa") + (estado == 1 ? " activado(a)" : " desactivado(a)"));
  }

  /** clientes/guardar.php {idEmpresa, usuario, nombres, correo, telefono, idRol}: a new user of the company with that role (no plan change). */
  static Object guardarUsuario(Req r) {
    Company c = company(r.pInt("idEmpresa"));
    String usuario = r.p("usuario").toUpperCase();
    if (c == null) return api(false, "Empresa no registrada");
    if (usuario.isEmpty() || r.p("nombres").isEmpty() || !Data.ROLES.containsKey(r.pInt("idRol"))) return api(false, "Usuario, nombres o rol no validos");
    for (User x : Data.USERS) if (x.idEmpresa == c.idEmpresa && x.usuario.equalsIgnoreCase(usuario)) return api(false, "El usuario ya existe");
    User n = Data.addUser(c.idEmpresa, usuario, r.p("nombres"), r.pInt("idRol"), false);
    n.correo = r.p("correo");
    n.telefono = r.p("telefono");
    return api(true, "Usuario registrado", "idUsuario", n.idUsuario);
  }

  static Client findClient(int idEmpresa, String doc) {
    for (Client c : Data.CLIENTS) if (c.idEmpresa == idEmpresa && c.numeroDocumento.equals(doc)) return c;
    return null;
  }

  static Object buscarCliente(int idEmpresa, String doc) {
    Client c = findClient(idEmpresa, doc);
    if (c == null) return obj("ok", false, "codigo", "NO_EXISTE", "mensaje", "Cliente no registrado", "cliente", null);
    return obj("ok", true, "codigo", "OK", "mensaje", "Cliente encontrado", "cliente", obj("Departamento", c.departamento, "Direccion",
        c.direccion, "Distrito", c.distrito, "IdCliente", c.idCliente, "IdEmpresa", c.idEmpresa, "NumeroDocumento", c.numeroDocumento,
        "Provincia", c.provincia, "RazonSocial", c.razonSocial, "TipoDocumento", c.tipoDocumento));
  }

  // ------------------------------------------------------------------ plans, orders

  static List<Object> planes() {
    List<Object> out = new ArrayList<>();
    for (Plan p : Data.PLANS) {
      out.add(obj("idPlan", p.idPlan, "nombre", p.nombre, "descripcion", p.descripcion, "meses", p.meses, "diasVigencia", p.dias,
          "precio", p.precio, "precioNormal", p.precioNormal, "ahorro", p.precioNormal - p.precio, "ordenVisual", p.idPlan, "activo", 1));
    }
    return out;
  }

  static boolean paid(Order o) {
    return o != null && "PAGADO".equalsIgnoreCase(o.estado);
  }

  /** ordenes/crear.php with CrearOrdenRequest.toJson()'s keys -> CrearOrdenResponse (estado PENDIENTE). */
  static Object crearOrden(Req r) {
    Plan p = Data.plan(r.pInt("idPlan"));
    String ruc = r.p("ruc"), tipo = r.p("tipoOperacion").isEmpty() ? "REGISTRO" : r.p("tipoOperacion").toUpperCase();
    if (p == null || !ruc.matches("\\d{11}") || tipo.equals("RENOVACION") && company(ruc) == null) {
      return obj("success", false, "mensaje", p == null ? "Plan no valido" : "RUC no valido o empresa no registrada");
    }
    Order o = new Order();
    o.idOrden = Data.nextOrden2++;
    o.uuid = UUID.randomUUID().toString();
    o.ruc = ruc;
    o.idPlan = p.idPlan;
    o.idRol = r.pInt("idRol");
    o.monto = p.precio;
    o.tipoOperacion = tipo;
    if (r.json != null) o.datos.putAll(r.json);
    Data.ORDERS.add(o);
    return obj("success", true, "mensaje", "Orden creada", "idOrden", o.idOrden, "uuid", o.uuid, "monto", o.monto, "estado", o.estado);
  }

  /**
   * pagos/simular.php and ordenes/activar.php {idOrden | uuid} -> SimularPagoResponse. An unpaid order (all of
   * them, unless a test set estado PAGADO) is refused; a paid one creates or renews the company's plan, its user
   * and device, once.
   */
  static Object activar(Order o) {
    if (!paid(o)) {
      return obj("success", false, "mensaje", o == null ? "Orden no encontrada" : "El pago de la orden " + o.idOrden + " no ha sido "
          + "confirmado", "idEmpresa", 0, "idUsuario", 0, "idDispositivo", 0);
    }
    if (!o.activada) {
      Company c = company(o.ruc);
      if (c == null) {
        c = Data.addCompany(o.ruc, 0, null);
        if (!s(o.datos, "razonSocial").isEmpty()) c.razonSocial = s(o.datos, "razonSocial");
        if (!s(o.datos, "direccion").isEmpty()) c.direccion = s(o.datos, "direccion");
        c.correo = s(o.datos, "correo");
        c.telefono = s(o.datos, "telefono");
      }
      c.vence = (c.vence != null && c.vence.isAfter(LocalDate.now()) ? c.vence : LocalDate.now()).plusDays(Data.plan(o.idPlan).dias);
      c.idPlan = o.idPlan;
      c.estado = 1;
      String usuario = s(o.datos, "usuario").isEmpty() ? c.usuario : s(o.datos, "usuario");
      if (c.usuario.isEmpty()) c.usuario = usuario;
      User u = null;
      for (User x : Data.USERS) if (x.idEmpresa == c.idEmpresa && x.usuario.equalsIgnoreCase(usuario)) u = x;
      if (u == null && !usuario.isEmpty()) u = Data.addUser(c.idEmpresa, usuario.toUpperCase(), c.razonSocial, o.idRol > 0 ? o.idRol : 1, true);
      if (u != null) {
        u.terminos = true;
        o.idUsuario = u.idUsuario;
        if (!s(o.datos, "uuidDispositivo").isEmpty()) o.idDispositivo = Data.device(u.idUsuario, s(o.datos, "uuidDispositivo"), o.datos).idDispositivo;
      }
      o.idEmpresa = c.idEmpresa;
      o.activada = true;
    }
    return obj("success", true, "mensaje", "Plan activado", "idEmpresa", o.idEmpresa, "idUsuario", o.idUsuario, "idDispositivo", o.idDispositivo);
  }
}
