package com.elvador.network;

import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser centralizado de Gastos Deducibles de SUNAT.
 * <p>
 * Soporta:
 * - Hoteles y Restaurantes
 * - Servicios Profesionales
 * - Alquiler de Inmuebles
 * - Aportaciones ESSALUD
 * - Gastos Observados
 */
public class SunatGastosDeduciblesParser {

    /**
     * TAG principal usado por todos los logs del parser.
     */
    private static final String TAG = "GASTOS_DEDUCIBLES_PARSER";

    /**
     * Expresión regular utilizada para detectar la variable:
     * <p>
     * listaGastosDeduciblesHotelesRestaurantes = eval("...");
     * <p>
     * DOTALL permite capturar JSON en múltiples líneas.
     */
    private static final Pattern LISTA_HOTELES_PATTERN = Pattern.compile("listaGastosDeduciblesHotelesRestaurantes\\s*=\\s*eval\\(\"(.*?)\"\\);", Pattern.DOTALL);

    /**
     * Expresión regular utilizada para extraer cada objeto JSON contenido dentro de las listas de SUNAT.
     * <p>
     * Ejemplo:
     * <p>
     * {
     * <p>
     * "id": "123"
     * <p>
     * }
     * <p>
     * El grupo(1) contiene únicamente el contenido interno del objeto.
     */
    private static final Pattern OBJETO_PATTERN = Pattern.compile("\\{(.*?)\\}", Pattern.DOTALL);

    /**
     * Expresión regular para lectura de resúmenes generales.
     * <p>
     * Actualmente no se utiliza directamente.
     */
    private static final Pattern RESUMEN_GASTOS_PATTERN = Pattern.compile("^\\s*\\[?(.*?)\\]?\\s*$", Pattern.DOTALL);

    /**
     * Construye un objeto GastoDeducible completo a partir
     * de un bloque JSON individual entregado por SUNAT.
     * <p>
     * Se extraen todos los campos registrales, tributarios
     * y financieros relacionados con el comprobante.
     *
     * @param bloque Contenido interno del objeto JSON.
     * @return Objeto GastoDeducible poblado o null si ocurre un error.
     */
    private static GastoDeducible construirGasto(String bloque) {
        // Fields missing from the block stay "" and amounts stay 0. The result is null only if an
        // exception occurs.
        try {
            GastoDeducible gasto = new GastoDeducible();

            gasto.setId(obtenerCampo(bloque, "id"));
            gasto.setRuc(obtenerCampo(bloque, "ruc"));
            gasto.setRucEmisor(obtenerCampo(bloque, "ruc_emisor"));
            gasto.setRazonSocial(limpiarTexto(obtenerCampo(bloque, "razon_social")));
            gasto.setCodigoTipoDocumento(obtenerCampo(bloque, "codigo_tipo_documento"));
            gasto.setTipoDocumento(limpiarTexto(obtenerCampo(bloque, "tipo_documento")));
            gasto.setSerieDocumento(obtenerCampo(bloque, "serie_documento"));
            gasto.setNumeroDocumento(obtenerCampo(bloque, "numero_documento"));
            gasto.setFechaDocumento(obtenerCampo(bloque, "fecha_documento"));
            gasto.setPeriodoTributario(obtenerCampo(bloque, "periodo_tributario"));
            gasto.setMoneda(obtenerCampo(bloque, "moneda"));
            gasto.setEstado(obtenerCampo(bloque, "estado"));

            // Amounts pass through convertirNumero, so a quoted "1,234.50" gives 1234.5. Unquoted
            // numbers are not matched by obtenerCampo and give 0.
            gasto.setMontoOrigen(convertirNumero(obtenerCampo(bloque, "monto_origen")));

            gasto.setMontoOrigenFinSoles(convertirNumero(obtenerCampo(bloque, "monto_origen_fin_soles")));

            gasto.setMontoBaseDeduccion(convertirNumero(obtenerCampo(bloque, "mto_base_deduc")));

            gasto.setMontoDeduccion(convertirNumero(obtenerCampo(bloque, "monto_deduccion")));

            gasto.setMontoMaximoDeducir(convertirNumero(obtenerCampo(bloque, "monto_maximo_deducir")));

            return gasto;

        } catch (Exception e) {
            Log.e(TAG, "ERROR CONSTRUYENDO GASTO", e);

            return null;
        }
    }

    /**
     * Construye un objeto SunatGastoResumen a partir
     * de un bloque JSON con resúmenes generales
     * de gastos deducibles.
     *
     * @param objeto Contenido interno del objeto JSON.
     * @return Objeto SunatGastoResumen poblado o null.
     */
    private static SunatGastoResumen construirResumen(String objeto) {
        try {
            SunatGastoResumen resumen = new SunatGastoResumen();

            resumen.setRubro(limpiarTexto(obtenerCampo(objeto, "rubro")));

            resumen.setMontoMaximoDeducir(convertirNumero(obtenerCampo(objeto, "montoMaximoDeducir")));

            resumen.setPorcentajeDeduccion(convertirPorcentaje(obtenerCampo(objeto, "porcentajeDeduccion")));

            resumen.setNumComprobantes(convertirEntero(obtenerCampo(objeto, "numComprobantes")));

            resumen.setMontoTotal(convertirNumero(obtenerCampo(objeto, "montoTotal")));

            resumen.setMontoTotalDeduccion(convertirNumero(obtenerCampo(objeto, "montoTotalDeduccion")));

            resumen.setMontoDeduccion(convertirNumero(obtenerCampo(objeto, "montoDeduccion")));

            return resumen;

        } catch (Exception e) {
            Log.e(TAG, "ERROR CONSTRUYENDO RESUMEN", e);

            return null;
        }
    }

    /**
     * Convierte un texto en entero.
     *
     * @param valor Texto a convertir.
     * @return Valor entero o 0 en caso de error.
     */
    private static int convertirEntero(String valor) {
        if (valor == null || valor.trim().isEmpty()) {
            return 0;
        }

        try {
            // Decimal text such as "3.0" and values beyond the int range both give 0.
            return Integer.parseInt(valor.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Convierte un texto en número decimal.
     * <p>
     * Se eliminan separadores de miles antes
     * de aplicar el parseo.
     *
     * @param valor Texto numérico.
     * @return Valor numérico o 0.
     */
    private static double convertirNumero(String valor) {
        if (valor == null || valor.trim().isEmpty()) {
            return 0;
        }

        try {
            // Commas are removed as thousands separators, so "1,234.50" gives 1234.5. Blank or
            // unparsable text gives 0, so 0 also stands for a missing amount.
            return Double.parseDouble(valor.trim().replace(",", ""));

        } catch (Exception e) {
            Log.e(TAG, "No se pudo convertir número: " + valor);

            return 0;
        }
    }

    /**
     * Convierte un porcentaje recibido como texto.
     * <p>
     * Ejemplos:
     * <p>
     * "40 %"
     * <p>
     * "60.5"
     *
     * @param valor Texto con el porcentaje.
     * @return Valor numérico del porcentaje.
     */
    private static double convertirPorcentaje(String valor) {
        if (valor == null || valor.trim().isEmpty()) {
            return 0;
        }

        try {
            valor = valor.trim().replace(",", "");

            // Only the text before the first space is parsed. "40 %" gives 40.0, "60.5" gives
            // 60.5, and "1,200 %" gives 1200.0. Failures return 0 without a log.
            if (valor.contains(" ")) {
                valor = valor.substring(0, valor.indexOf(" "));
            }

            return Double.parseDouble(valor);

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Extrae valores numéricos desde texto JSON.
     * <p>
     * Ejemplo:
     * "mtoOrigen": 123.45
     *
     * @param texto Contenido completo.
     * @param campo Nombre del campo.
     * @return Valor numérico encontrado o 0.
     */
    private static double extraerCampoNumero(String texto, String campo) {
        try {
            // Only unquoted numbers are matched. "mtoOrigen": 123.45 gives 123.45, while
            // "mtoOrigen": "123.45" gives 0. A number must start with a digit after the optional
            // sign, so .5 is not read.
            String regex = "['\"]" + Pattern.quote(campo) + "['\"]" + "\\s*:\\s*" + "([-+]?[0-9]+(?:\\.[0-9]+)?)";

            Matcher matcher = Pattern.compile(regex).matcher(texto);

            if (matcher.find()) {
                return Double.parseDouble(matcher.group(1));
            }

        } catch (Exception e) {
            Log.e("GASTOS_OBSERVADOS_PARSER", "ERROR NUMERO = " + campo, e);
        }

        return 0;
    }

    /**
     * Extrae valores de texto JSON.
     *
     * @param texto Contenido completo.
     * @param campo Nombre del campo.
     * @return Valor encontrado o cadena vacía.
     */
    private static String extraerCampoTexto(String texto, String campo) {
        try {
            // Same key and value rule as obtenerCampo. This variant logs the failure and returns
            // "" when nothing matches.
            String regex = "['\"]" + Pattern.quote(campo) + "['\"]" + "\\s*:\\s*" + "['\"](.*?)['\"]";

            Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(texto);

            if (matcher.find()) {
                return matcher.group(1);
            }

        } catch (Exception e) {
            Log.e("GASTOS_OBSERVADOS_PARSER", "ERROR CAMPO = " + campo, e);
        }

        return "";
    }

    /**
     * Extrae una lista JavaScript completa.
     * <p>
     * Ejemplo:
     * <p>
     * listaGastosDeduciblesObservados = [...]
     * <p>
     * Se usa extracción manual basada en corchetes,
     * ignorando los que aparecen dentro de cadenas.
     *
     * @param html     Texto completo donde buscar.
     * @param variable Nombre de la variable JavaScript.
     * @return Contenido de la lista.
     */
    private static String extraerListaJavascript(String html, String variable) {
        // Null or blank input returns "", the same result as when the variable or its brackets are
        // missing.
        if (html == null || html.trim().isEmpty()) {
            return "";
        }

        try {
            Log.e("GASTOS_OBSERVADOS_PARSER", "BUSCANDO VARIABLE = " + variable);
            //ENCONTRAR VARIABLE
            int inicioVariable = html.indexOf(variable);

            if (inicioVariable < 0) {
                Log.e("GASTOS_OBSERVADOS_PARSER", "VARIABLE NO ENCONTRADA = " + variable);
                return "";
            }
            //ENCONTRAR IGUAL
            int inicioIgual = html.indexOf("=", inicioVariable);
            if (inicioIgual < 0) {
                Log.e("GASTOS_OBSERVADOS_PARSER", "NO SE ENCONTRO =");
                return "";
            }
            //ENCONTRAR INICIO
            int inicioLista = html.indexOf("[", inicioIgual);
            if (inicioLista < 0) {
                Log.e("GASTOS_OBSERVADOS_PARSER", "NO SE ENCONTRO [");
                return "";
            }

            int nivel = 0;
            boolean dentroString = false;
            boolean escape = false;
            char comillaActual = '\0';
            int posicionFin = -1;

            // The scan starts on the opening bracket, so the first step raises the level to 1, and
            // the list ends at the bracket that brings it back to 0. Inside a string, quotes of
            // the other kind are kept as text. A backslash escapes the next character only while
            // inside a string.
            for (int i = inicioLista; i < html.length(); i++) {

                char caracter = html.charAt(i);

                if (escape) {
                    escape = false;
                    continue;
                }

                if (dentroString && caracter == '\\') {
                    escape = true;
                    continue;
                }

                if (caracter == '"' || caracter == '\'') {

                    if (!dentroString) {
                        dentroString = true;
                        comillaActual = caracter;
                    } else if (comillaActual == caracter) {
                        dentroString = false;
                    }

                    continue;
                }

                if (!dentroString) {

                    if (caracter == '[') {
                        nivel++;
                    } else if (caracter == ']') {
                        nivel--;

                        if (nivel == 0) {
                            posicionFin = i;
                            break;
                        }
                    }
                }
            }

            // An unbalanced list, where the level never returns to 0 before the end of the text,
            // gives "".
            if (posicionFin < 0) {
                Log.e("GASTOS_OBSERVADOS_PARSER", "NO SE ENCONTRO FIN DE LISTA");
                return "";
            }

            // The returned text includes both brackets.
            String lista = html.substring(inicioLista, posicionFin + 1);

            Log.e("GASTOS_OBSERVADOS_PARSER", "LISTA EXTRAIDA CORRECTAMENTE");

            Log.e("GASTOS_OBSERVADOS_PARSER", "LONGITUD LISTA = " + lista.length());

            return lista;

        } catch (Exception e) {
            Log.e("GASTOS_OBSERVADOS_PARSER", "ERROR EXTRAER LISTA JAVASCRIPT", e);

            return "";
        }
    }

    /**
     * Limpia textos recibidos desde HTML o JavaScript.
     * <p>
     * Realiza:
     * <p>
     * - Conversión HTML
     * - Eliminación de espacios múltiples
     * - Remoción de &nbsp;
     * - Trim final
     *
     * @param texto Texto original.
     * @return Texto limpio.
     */
    private static String limpiarTexto(String texto) {
        // A null input gives "", so the result can always be trimmed or stored.
        if (texto == null) {
            return "";
        }

        // If HTML decoding throws, the raw text is kept and still goes through the space cleanup
        // below.
        try {

            // Decodifica entidades y etiquetas HTML
            texto = Html.fromHtml(texto, Html.FROM_HTML_MODE_LEGACY).toString();

        } catch (Exception e) {

        }

        // The non-breaking space becomes a plain space first because the \s class used for
        // collapsing does not match U+00A0 by default. Example: "A&nbsp; B" decodes to A, U+00A0,
        // space, B; that becomes "A  B" and then "A B".
        return texto.replace("\u00A0", " ").trim().replaceAll("\\s+", " ");
    }

    /**
     * Muestra por logs el resultado final
     * del parser para facilitar depuración.
     *
     * @param lista Lista procesada.
     */
    public static void mostrarResultado(List<GastoDeducible> lista) {
        Log.e(TAG, "================================");

        Log.e(TAG, "RESULTADO PARSER");

        Log.e(TAG, "TOTAL = " + lista.size());

        Log.e(TAG, "================================");

        for (GastoDeducible gasto : lista) {

            Log.e(TAG, "--------------------------------");

            Log.e(TAG, "RAZON SOCIAL = " + gasto.getRazonSocial());

            Log.e(TAG, "TIPO = " + gasto.getTipoDocumento());

            Log.e(TAG, "DOCUMENTO = " + gasto.getNumeroCompleto());

            Log.e(TAG, "FECHA = " + gasto.getFechaDocumento());

            // Locale.US keeps the dot as the decimal separator whatever the device locale is.
            Log.e(TAG, String.format(Locale.US, "MONTO = %.2f", gasto.getMontoOrigen()));

            Log.e(TAG, String.format(Locale.US, "BASE DEDUCCION = %.2f", gasto.getMontoBaseDeduccion()));

            Log.e(TAG, String.format(Locale.US, "DEDUCCION = %.2f", gasto.getMontoDeduccion()));
        }

        Log.e(TAG, "================================");
    }

    /**
     * Obtiene un campo específico desde el contenido JSON.
     *
     * @param json  Contenido JSON.
     * @param campo Nombre del campo.
     * @return Valor encontrado o "".
     */
    private static String obtenerCampo(String json, String campo) {

        if (json == null || campo == null) {
            return "";
        }

        String regex;
        // A quote must follow the field name directly, so "ruc" never matches inside "ruc_emisor".
        // Key quotes may be of either kind and need not match. The value ends at the first quote
        // of either kind, and only the first occurrence in the block is read. Unquoted values such
        // as numbers, true or null are not matched and give "".
        regex = "['\"]" + Pattern.quote(campo) + "['\"]" + "\\s*:\\s*" + "['\"](.*?)['\"]";

        Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(json);

        if (!matcher.find()) {
            return "";
        }

        String valor = matcher.group(1);

        return valor != null ? valor.trim() : "";
    }

    /**
     * Extrae valores desde JSONObject.
     *
     * @param json  Objeto JSON.
     * @param campo Campo requerido.
     * @return Valor encontrado o cadena vacía.
     */
    private static String obtenerCampoJson(JSONObject json, String campo) {
        try {
            // The isNull check keeps a JSON null away from optString, which would turn it into the
            // text "null".
            if (!json.has(campo) || json.isNull(campo)) {
                return "";
            }

            return json.optString(campo, "").trim();

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Obtiene valores específicos utilizados por
     * las aportaciones ESSALUD.
     * <p>
     * Permite leer llaves JSON entre comillas simples.
     *
     * @param json  Contenido JSON.
     * @param campo Campo requerido.
     * @return Valor encontrado o cadena vacía.
     */
    private static String obtenerCampoSunat(String json, String campo) {
        if (json == null || campo == null) {
            return "";
        }

        String regex = "['\"]" + Pattern.quote(campo) + "['\"]" + "\\s*:\\s*" + "['\"](.*?)['\"]";

        Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(json);

        if (matcher.find()) {
            String valor = matcher.group(1);
            return valor == null ? "" : valor.trim();
        }

        return "";
    }

    /**
     * Parsea el apartado de Alquiler de Inmuebles.
     * <p>
     * Detecta automáticamente la estructura:
     * <p>
     * listaGastosDeduciblesViviendaAlquiler
     * <p>
     * eval([...])
     * <p>
     * Y transforma cada elemento en un objeto GastoDeducible.
     *
     * @param html HTML completo recibido desde SUNAT.
     * @return Lista de arrendamientos de vivienda.
     */
    public static List<GastoDeducible> parsearAlquilerInmuebles(String html) {
        List<GastoDeducible> lista = new ArrayList<>();

        try {
            if (html == null || html.trim().isEmpty()) {
                Log.e("GASTOS_PARSER", "HTML ALQUILER VACÍO");
                return lista;
            }

            int inicioVar = html.indexOf("listaGastosDeduciblesViviendaAlquiler");

            if (inicioVar < 0) {
                Log.e("GASTOS_PARSER", "NO SE ENCONTRÓ listaGastosDeduciblesViviendaAlquiler");
                return lista;
            }

            Log.e("GASTOS_PARSER", "VARIABLE ALQUILER ENCONTRADA");

            // eval( is searched from the variable name onward, and the first '[' after it starts
            // the list.
            int inicioEval = html.indexOf("eval(", inicioVar);

            if (inicioEval < 0) {
                Log.e("GASTOS_PARSER", "NO SE ENCONTRÓ eval() DE ALQUILER");
                return lista;
            }

            int inicioCorcheteReal = html.indexOf("[", inicioEval);

            if (inicioCorcheteReal < 0) {
                Log.e("GASTOS_PARSER", "NO SE ENCONTRÓ INICIO DE LISTA ALQUILER");
                return lista;
            }

            // CapturAR LISTA REAL usando contadores de corchetes
            int nivel = 0;
            boolean dentroString = false;
            int finLista = -1;

            // Only single quotes switch the in-string state here, so brackets inside double-quoted
            // text are still counted. A single quote right after a backslash does not switch the
            // state.
            for (int i = inicioCorcheteReal; i < html.length(); i++) {

                char c = html.charAt(i);
                char anterior = i > inicioCorcheteReal ? html.charAt(i - 1) : 0;

                // Controlar strings entre comillas simples para ignorar corchetes internos
                if (c == '\'' && anterior != '\\') {
                    dentroString = !dentroString;
                }

                if (!dentroString) {

                    if (c == '[') {
                        nivel++;
                    }

                    if (c == ']') {
                        nivel--;

                        if (nivel == 0) {
                            finLista = i;
                            break;
                        }
                    }
                }
            }

            if (finLista < 0) {
                Log.e("GASTOS_PARSER", "NO SE ENCONTRÓ FIN DE LISTA ALQUILER");
                return lista;
            }

            String listaJs = html.substring(inicioCorcheteReal, finLista + 1);

            Log.e("GASTOS_PARSER", "LISTA ALQUILER ENCONTRADA = " + listaJs);

            // Controlado que no está vacía
            if ("[]".equals(listaJs.trim())) {
                Log.e("GASTOS_PARSER", "SUNAT NO DEVOLVIÓ COMPROBANTES DE ALQUILER");
                return lista;
            }

            // PARSEAR OBJETOS
            Matcher objetoMatcher = OBJETO_PATTERN.matcher(listaJs);

            while (objetoMatcher.find()) {

                String objetoJs = objetoMatcher.group(1);

                // Empty blocks such as {} are skipped before any field is read.
                if (objetoJs == null || objetoJs.trim().isEmpty()) {
                    continue;
                }

                String rucEmisor = obtenerCampo(objetoJs, "ruc_emisor");

                String razonSocial = obtenerCampo(objetoJs, "razon_social");

                String fechaDocumento = obtenerCampo(objetoJs, "fecha_documento");

                String montoOrigen = obtenerCampo(objetoJs, "monto_origen");

                String baseDeduccion = obtenerCampo(objetoJs, "mto_base_deduc");

                String montoDeduccion = obtenerCampo(objetoJs, "monto_deduccion");

                // Objects with none of these six fields are skipped, so braces inside the list
                // that are not vouchers add nothing.
                boolean esComprobanteAlquiler = !rucEmisor.isEmpty() || !razonSocial.isEmpty() || !fechaDocumento.isEmpty() || !montoOrigen.isEmpty() || !baseDeduccion.isEmpty() || !montoDeduccion.isEmpty();

                // Si el objeto no corresponde a comprobante real lo ignora
                if (!esComprobanteAlquiler) {
                    Log.e("GASTOS_PARSER", "OBJETO IGNORADO: NO ES COMPROBANTE DE ALQUILER");
                    continue;
                }

                GastoDeducible gasto = new GastoDeducible();

                gasto.setId(obtenerCampo(objetoJs, "id"));

                gasto.setRuc(obtenerCampo(objetoJs, "ruc"));

                gasto.setRucEmisor(rucEmisor);

                gasto.setRazonSocial(limpiarTexto(razonSocial));

                gasto.setCodigoTipoDocumento(obtenerCampo(objetoJs, "codigo_tipo_documento"));

                gasto.setTipoDocumento(limpiarTexto(obtenerCampo(objetoJs, "tipo_documento")));

                gasto.setSerieDocumento(obtenerCampo(objetoJs, "serie_documento"));

                gasto.setNumeroDocumento(obtenerCampo(objetoJs, "numero_documento"));

                gasto.setFechaDocumento(fechaDocumento);

                gasto.setPeriodoTributario(obtenerCampo(objetoJs, "periodo_tributario"));

                gasto.setMoneda(obtenerCampo(objetoJs, "moneda"));

                gasto.setEstado(obtenerCampo(objetoJs, "estado"));

                gasto.setMontoOrigen(convertirNumero(montoOrigen));

                gasto.setMontoOrigenFinSoles(convertirNumero(obtenerCampo(objetoJs, "monto_origen_fin_soles")));

                gasto.setMontoBaseDeduccion(convertirNumero(baseDeduccion));

                gasto.setMontoDeduccion(convertirNumero(montoDeduccion));

                gasto.setMontoMaximoDeducir(convertirNumero(obtenerCampo(objetoJs, "monto_maximo_deducir")));

                lista.add(gasto);
            }

            Log.e("GASTOS_PARSER", "================================");
            Log.e("GASTOS_PARSER", "ALQUILER REGISTROS = " + lista.size());
            Log.e("GASTOS_PARSER", "================================");

            return lista;

        } catch (Exception e) {
            Log.e("GASTOS_PARSER", "ERROR PARSEANDO ALQUILER INMUEBLES", e);
            return lista;
        }
    }

    /**
     * Parsea el apartado de aportaciones ESSALUD.
     * <p>
     * El contenido puede llegar como una cadena JSON
     * dentro de comillas.
     * <p>
     * Formato recibido:
     * <p>
     * "[{\"id\":\"1\",...}]"
     *
     * @param contenidoEssalud JSON escapado recibido desde SUNAT.
     * @return Lista de aportaciones ESSALUD.
     */
    public static List<GastoDeducible> parsearEssalud(String contenidoEssalud) {

        List<GastoDeducible> lista = new ArrayList<>();

        if (contenidoEssalud == null || contenidoEssalud.trim().isEmpty()) {
            return lista;
        }

        try {
            Log.e("GASTOS_ESSALUD_PARSER", "JSON RECIBIDO = " + contenidoEssalud);

            String json = contenidoEssalud.trim();

            // CASO:
            // "[{\"id\":\"1\", ... }]"

            if (json.startsWith("\"") && json.endsWith("\"")) {

                // The outer quotes are removed before unescaping. Example: "[{\"id\":\"1\"}]"
                // becomes [{"id":"1"}]. Other escapes such as \n stay as written.
                json = json.substring(1, json.length() - 1);

                // Quitar el escapado de comillas y barras

                json = json.replace("\\\"", "\"").replace("\\'", "'").replace("\\/", "/");
            }

            // CAPTURAR OBJETOS

            Matcher matcher = OBJETO_PATTERN.matcher(json);

            while (matcher.find()) {

                String objetoJs = matcher.group(1);

                GastoDeducible gasto = new GastoDeducible();

                // ID

                gasto.setId(obtenerCampoSunat(objetoJs, "id"));

                // DOCUMENTO
                gasto.setRuc(obtenerCampoSunat(objetoJs, "ruc"));

                gasto.setRucEmisor(obtenerCampoSunat(objetoJs, "ruc_emisor"));

                // The worker name fills the business name field and is stored without text
                // cleanup. The amounts come from aporte_origen and aporte_soles, and monto_soles
                // is used as the deduction base.
                gasto.setRazonSocial(obtenerCampoSunat(objetoJs, "nombre_trabajador"));

                gasto.setCodigoTipoDocumento(obtenerCampoSunat(objetoJs, "codigo_tipo_documento"));

                gasto.setSerieDocumento(obtenerCampoSunat(objetoJs, "serie_documento"));

                gasto.setNumeroDocumento(obtenerCampoSunat(objetoJs, "numero_documento"));

                gasto.setFechaDocumento(obtenerCampoSunat(objetoJs, "fecha_documento"));

                gasto.setPeriodoTributario(obtenerCampoSunat(objetoJs, "periodo_tributario"));

                gasto.setMoneda(obtenerCampoSunat(objetoJs, "moneda"));

                // MONTOS

                String montoOrigen = obtenerCampoSunat(objetoJs, "aporte_origen");

                String montoFinSoles = obtenerCampoSunat(objetoJs, "aporte_soles");

                obtenerCampoSunat(objetoJs, "monto_origen");

                String montoSoles = obtenerCampoSunat(objetoJs, "monto_soles");

                String montoDeduccion = obtenerCampoSunat(objetoJs, "monto_deduccion");

                gasto.setMontoOrigen(convertirNumero(montoOrigen));

                gasto.setMontoOrigenFinSoles(convertirNumero(montoFinSoles));

                gasto.setMontoBaseDeduccion(convertirNumero(montoSoles));

                gasto.setMontoDeduccion(convertirNumero(montoDeduccion));

                gasto.setMontoMaximoDeducir(convertirNumero(montoDeduccion));

                lista.add(gasto);
            }

            Log.e("GASTOS_ESSALUD_PARSER", "REGISTROS ENCONTRADOS = " + lista.size());

            return lista;

        } catch (Exception e) {

            Log.e("GASTOS_ESSALUD_PARSER", "ERROR PARSEANDO ESSALUD", e);

            return lista;
        }
    }

    /**
     * Parsea el apartado de Hoteles y Restaurantes.
     * <p>
     * SUNAT devuelve una variable JavaScript:
     * <p>
     * listaGastosDeduciblesHotelesRestaurantes = eval("...");
     * <p>
     * Se utilizan expresiones regulares para extraer
     * cada comprobante individual.
     *
     * @param html HTML completo recibido desde SUNAT.
     * @return Lista de gastos deducibles extraídos.
     */
    public static List<GastoDeducible> parsearHotelesRestaurantes(String html) {

        List<GastoDeducible> lista = new ArrayList<>();

        if (html == null || html.trim().isEmpty()) {
            Log.e(TAG, "HTML vacío.");
            return lista;
        }

        try {

            // Buscar la variable
            Matcher listaMatcher = LISTA_HOTELES_PATTERN.matcher(html);

            // The pattern stops at the first "); after the variable name, and DOTALL lets the
            // content span lines. The captured text is the string literal, unescaped below.
            if (!listaMatcher.find()) {
                Log.e(TAG, "NO SE ENCONTRÓ listaGastosDeduciblesHotelesRestaurantes");
                return lista;
            }

            // Contenido interno
            String contenido = listaMatcher.group(1);

            // Inside the double-quoted literal the keys' quotes come escaped: \"ruc\" becomes "ruc".
            contenido = contenido.replace("\\\"", "\"").replace("\\/", "/");

            Log.e("HOTELES_DEBUG", "CONTENIDO LISTA = " + contenido);

            if (contenido == null || contenido.trim().isEmpty()) {
                Log.e(TAG, "La lista encontrada está vacía.");
                return lista;
            }

            Log.e(TAG, "LONGITUD LISTA = " + contenido.length());

            // Buscar objetos individuales
            Matcher objetoMatcher = OBJETO_PATTERN.matcher(contenido);

            while (objetoMatcher.find()) {

                String objeto = objetoMatcher.group(1);

                if (objeto == null || objeto.trim().isEmpty()) {
                    continue;
                }

                GastoDeducible gasto = construirGasto(objeto);

                // construirGasto returns null only after an exception, and those blocks are
                // dropped rather than ending the loop.
                if (gasto != null) {
                    lista.add(gasto);
                }
            }

            Log.e(TAG, "TOTAL COMPROBANTES = " + lista.size());

            return lista;

        } catch (Exception e) {

            Log.e(TAG, "ERROR PARSEANDO HOTELES Y RESTAURANTES", e);

            return lista;
        }
    }

    /**
     * Procesa una lista de gastos observados devuelta
     * por SUNAT.
     * <p>
     * El parser:
     * <p>
     * - Localiza la variable JavaScript
     * - Extrae la lista manualmente
     * - Interpreta cada objeto observado
     * - Vincula descripciones de inconsistencias
     * <p>
     * Se admiten nombres de campo alternos para cada dato.
     *
     * @param html      HTML completo recibido desde SUNAT.
     * @param tipoGasto Tipo de gasto a procesar.
     * @return Lista de gastos observados detectados.
     */
    public static List<GastoDeducibleObservado> parsearObservados(String html, String tipoGasto) {

        List<GastoDeducibleObservado> lista = new ArrayList<>();

        if (html == null || html.trim().isEmpty()) {
            return lista;
        }

        try {

            Log.e("GASTOS_OBSERVADOS_PARSER", "================================");

            Log.e("GASTOS_OBSERVADOS_PARSER", "BUSCANDO OBSERVADOS");
            // EXTRAER LISTA
            String listaJs = extraerListaJavascript(html, "listaGastosDeduciblesObservados");

            if (listaJs == null || listaJs.trim().isEmpty()) {

                Log.e("GASTOS_OBSERVADOS_PARSER", "NO SE ENCONTRO listaGastosDeduciblesObservados");

                return lista;
            }

            Log.e("GASTOS_OBSERVADOS_PARSER", "LISTA OBSERVADOS = " + listaJs);
            //EXTRAER INCONSISTENCIAS
            Map<String, String> inconsistencias = parsearInconsistencias(html);

            Log.e("GASTOS_OBSERVADOS_PARSER", "INCONSISTENCIAS = " + inconsistencias.size());

            Matcher matcher = OBJETO_PATTERN.matcher(listaJs);

            while (matcher.find()) {

                String objeto = matcher.group(1);

                if (objeto == null || objeto.trim().isEmpty()) {
                    continue;
                }

                // This is a plain substring test, so the key name may appear anywhere in the
                // block, including inside a value.
                boolean esObservado = objeto.contains("rucEmisor") || objeto.contains("ruc_emisor");

                if (!esObservado) {
                    continue;
                }

                GastoDeducibleObservado gasto = new GastoDeducibleObservado();

                // IDENTIFICACIÓN

                String ruc = extraerCampoTexto(objeto, "rucEmisor");

                // For each field below, the camelCase key is tried first and the snake_case key is
                // the fallback.
                if (ruc.isEmpty()) {
                    ruc = extraerCampoTexto(objeto, "ruc_emisor");
                }

                gasto.setRucEmisor(ruc);

                // EMISOR

                String emisor = extraerCampoTexto(objeto, "desEmisor");

                if (emisor.isEmpty()) {
                    emisor = extraerCampoTexto(objeto, "razon_social");
                }

                gasto.setRazonSocial(limpiarTexto(emisor));

                // TIPO

                String tipo = extraerCampoTexto(objeto, "codCpe");

                if (tipo.isEmpty()) {
                    tipo = extraerCampoTexto(objeto, "codigo_tipo_documento");
                }

                gasto.setCodigoTipoDocumento(limpiarTexto(tipo));

                // The same code fills both the type code and the type text.
                gasto.setTipoDocumento(limpiarTexto(tipo));

                // NUMERO

                String numero = extraerCampoTexto(objeto, "numCpe");

                if (numero.isEmpty()) {
                    numero = extraerCampoTexto(objeto, "numero_documento");
                }

                gasto.setNumeroDocumento(limpiarTexto(numero));
                // FECHA

                String fecha = extraerCampoTexto(objeto, "fecPago");

                if (fecha.isEmpty()) {
                    fecha = extraerCampoTexto(objeto, "fecha_documento");
                }

                gasto.setFechaDocumento(limpiarTexto(fecha));

                // MONEDA

                String moneda = extraerCampoTexto(objeto, "codMoneda");

                if (moneda.isEmpty()) {
                    moneda = extraerCampoTexto(objeto, "moneda");
                }

                gasto.setMoneda(limpiarTexto(moneda));

                // MONTOS

                double montoOrigen = extraerCampoNumero(objeto, "mtoOrigen");

                // A real amount of 0 and a missing key both give 0, so the snake_case key is read
                // in either case. The same rule applies to the base and the deduction below.
                if (montoOrigen == 0) {
                    montoOrigen = extraerCampoNumero(objeto, "monto_origen");
                }

                gasto.setMontoOrigen(montoOrigen);

                // These two amounts have no snake_case fallback.
                double montoOrigenFin = extraerCampoNumero(objeto, "mtoOrigenFin");

                gasto.setMontoOrigenFin(montoOrigenFin);

                double montoOrigenSoles = extraerCampoNumero(objeto, "mtoOrigenFinSoles");

                gasto.setMontoOrigenFinSoles(montoOrigenSoles);

                double baseDeduccion = extraerCampoNumero(objeto, "mtoBaseDeduccion");

                if (baseDeduccion == 0) {
                    baseDeduccion = extraerCampoNumero(objeto, "mto_base_deduc");
                }

                gasto.setMontoBaseDeduccion(baseDeduccion);

                double montoDeduccion = extraerCampoNumero(objeto, "mtoDeduccion");

                if (montoDeduccion == 0) {
                    montoDeduccion = extraerCampoNumero(objeto, "monto_deduccion");
                }

                gasto.setMontoDeduccion(montoDeduccion);

                // INCONSISTENCIA

                String codigoInconsistencia = extraerCampoTexto(objeto, "codInconsitencia");

                // The code is stored as read, untrimmed, and is also used as the map key for the
                // lookup below.
                gasto.setCodigoInconsistencia(codigoInconsistencia);

                String descripcion = inconsistencias.get(codigoInconsistencia);

                if (descripcion == null || descripcion.trim().isEmpty()) {
                    descripcion = extraerCampoTexto(objeto, "desInconsitencia");
                }

                // The description falls back in this order: the inconsistency map, then the
                // object's own desInconsitencia field, then the code itself. An empty code never
                // finds a map entry because blank IDs are not stored.
                gasto.setDescripcionInconsistencia(limpiarTexto(descripcion != null && !descripcion.trim().isEmpty() ? descripcion : codigoInconsistencia));

                // TIPO GASTO

                gasto.setTipoGasto(tipoGasto);

                lista.add(gasto);
            }

            Log.e("GASTOS_OBSERVADOS_PARSER", "REGISTROS OBSERVADOS = " + lista.size());

            return lista;

        } catch (Exception e) {

            Log.e("GASTOS_OBSERVADOS_PARSER", "ERROR PARSEANDO OBSERVADOS", e);

            return lista;
        }
    }

    /**
     * Construye un mapa {ID -> Descripción}
     * a partir de la lista listaInconsistencias.
     */
    private static Map<String, String> parsearInconsistencias(String html) {

        Map<String, String> resultado = new HashMap<>();

        try {

            // If the list is missing the map is empty, and every code then falls back to the
            // object's own description.
            String listaJs = extraerListaJavascript(html, "listaInconsistencias");

            if (listaJs == null || listaJs.trim().isEmpty()) {
                return resultado;
            }

            Matcher matcher = OBJETO_PATTERN.matcher(listaJs);

            while (matcher.find()) {

                String objeto = matcher.group(1);

                // The keys are the upper-case ID and VALUE. Entries without an ID are skipped.
                String id = extraerCampoTexto(objeto, "ID");

                String descripcion = extraerCampoTexto(objeto, "VALUE");

                if (id == null || id.trim().isEmpty()) {
                    continue;
                }

                // If an ID repeats, the last description wins.
                resultado.put(id.trim(), limpiarTexto(descripcion));
            }

        } catch (Exception e) {

            Log.e("GASTOS_OBSERVADOS_PARSER", "ERROR PARSEANDO INCONSISTENCIAS", e);
        }

        return resultado;
    }

    /**
     * Procesa el resumen general de gastos deducibles
     * devuelto por SUNAT.
     * <p>
     * Cada rubro detectado se transforma en un objeto
     * SunatGastoResumen.
     *
     * @param html HTML completo recibido desde SUNAT.
     * @return Lista de resúmenes generales.
     */
    public static List<SunatGastoResumen> parsearResumen(String html) {
        List<SunatGastoResumen> lista = new ArrayList<>();

        if (html == null || html.trim().isEmpty()) {
            Log.e(TAG, "HTML resumen vacío.");
            return lista;
        }

        try {
            String contenido = html.trim();

            // The whole input is scanned, so every brace block becomes a summary, even one with
            // none of the summary keys. Such a summary holds "" and 0 values.
            Matcher objetoMatcher = OBJETO_PATTERN.matcher(contenido);

            while (objetoMatcher.find()) {
                String objeto = objetoMatcher.group(1);

                if (objeto == null || objeto.trim().isEmpty()) {
                    continue;
                }

                SunatGastoResumen resumen = construirResumen(objeto);

                // construirResumen returns null only after an exception, and those blocks are
                // dropped.
                if (resumen != null) {
                    lista.add(resumen);
                }
            }

            Log.e(TAG, "TOTAL RUBROS = " + lista.size());

            return lista;

        } catch (Exception e) {
            Log.e(TAG, "ERROR PARSEANDO RESUMEN GENERAL", e);
            return lista;
        }
    }

    /**
     * Parsea el apartado de Servicios Profesionales.
     * <p>
     * El contenido se interpreta como un arreglo JSON
     * mediante JSONArray y JSONObject.
     *
     * @param contenidoServicios Contenido JSON recibido desde SUNAT.
     * @return Lista de servicios profesionales.
     */
    public static List<GastoDeducible> parsearServiciosProfesionales(String contenidoServicios) {
        List<GastoDeducible> lista = new ArrayList<>();

        // Null or blank input returns an empty list without logging.
        if (contenidoServicios == null || contenidoServicios.trim().isEmpty()) {
            return lista;
        }

        String json = contenidoServicios.trim();

        // This only skips the parse step. JSONArray would also yield no elements for an empty
        // array.
        if (json.equals("[]")) {
            return lista;
        }

        try {
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object. The loop then stops, and
                // the entries already added are still returned.
                JSONObject objeto = array.getJSONObject(i);

                GastoDeducible gasto = new GastoDeducible();

                gasto.setId(obtenerCampoJson(objeto, "id"));

                gasto.setRuc(obtenerCampoJson(objeto, "ruc"));

                gasto.setRucEmisor(obtenerCampoJson(objeto, "ruc_emisor"));

                // In this section the provider name comes from the "nombre" key, and the text is
                // not cleaned.
                gasto.setRazonSocial(obtenerCampoJson(objeto, "nombre"));

                gasto.setCodigoTipoDocumento(obtenerCampoJson(objeto, "codigo_tipo_documento"));

                gasto.setSerieDocumento(obtenerCampoJson(objeto, "serie_documento"));

                gasto.setNumeroDocumento(obtenerCampoJson(objeto, "numero_documento"));

                gasto.setFechaDocumento(obtenerCampoJson(objeto, "fecha_documento"));

                // Numeric JSON values reach convertirNumero as their string form through
                // optString. For example, 150.5 becomes "150.5" and then 150.5.
                gasto.setMontoOrigen(convertirNumero(obtenerCampoJson(objeto, "monto_origen")));

                gasto.setMontoOrigenFinSoles(convertirNumero(obtenerCampoJson(objeto, "monto_origen_fin_soles")));

                gasto.setMontoDeduccion(convertirNumero(obtenerCampoJson(objeto, "monto_deduccion")));

                gasto.setMoneda(obtenerCampoJson(objeto, "moneda"));

                gasto.setMedioPago(obtenerCampoJson(objeto, "medio_pago"));

                gasto.setTipoProfesion(obtenerCampoJson(objeto, "tipo_profesion"));

                lista.add(gasto);
            }

        } catch (Exception e) {
            Log.e("GASTOS_PARSER", "ERROR PARSEANDO SERVICIOS PROFESIONALES", e);
        }

        return lista;
    }

}
