/*
 * Builds sync payloads with static helpers. crearUsuario reads ruc, usuario_sol and nombre from
 * the SunatUsuario singleton, and both crearSincronizacion overloads nest that under usuario; the
 * two-argument one also adds receipts and contributions turned into JSON by their converter
 * classes. Each method catches its own exceptions, prints the stack trace and returns what it
 * built so far, so callers get an object that may be missing keys.
 */
package com.elvador.sync;

import com.elvador.models.ContribucionRetencion;
import com.elvador.models.ReciboHonorarios;
import com.elvador.network.SunatUsuario;

import java.util.List;

import org.json.JSONObject;

public class JsonBuilder {

    // =====================================================
    // SINCRONIZACIÓN COMPLETA (RECIBOS + CONTRIBUCIONES)
    // =====================================================
    public static JSONObject crearSincronizacion(

            List<ReciboHonorarios> recibos,

            List<ContribucionRetencion> contribuciones

    ) {

        JSONObject json = new JSONObject();

        // Keys are added in order, so a failure in one step keeps the earlier keys and drops the
        // rest; if the contributions conversion throws, the result holds only usuario and recibos.
        try {

            // -------------------------
            // USUARIO
            // -------------------------
            json.put("usuario",
                    crearUsuario());

            // -------------------------
            // RECIBOS
            // -------------------------
            json.put(
                    "recibos",
                    ReciboJsonConverter.convertir(recibos)
            );

            // -------------------------
            // CONTRIBUCIONES
            // -------------------------
            json.put(
                    "contribuciones",
                    ContribucionJsonConverter.convertir(
                            contribuciones
                    )
            );

        } catch (Exception e) {

            e.printStackTrace();
        }

        return json;
    }

    // =====================================================
    // USUARIO ACTUAL
    // =====================================================
    public static JSONObject crearUsuario() {

        JSONObject json = new JSONObject();

        try {

            SunatUsuario usuario = SunatUsuario.getInstance();

            // org.json removes a key that is put with null, so a missing RUC, user or name is left
            // out rather than sent as null.
            json.put("ruc", usuario.getRuc());

            json.put("usuario_sol", usuario.getUsuario());

            json.put("nombre", usuario.getNombreCompleto());

        } catch (Exception e) {

            e.printStackTrace();
        }

        return json;
    }

    // =====================================================
    // SINCRONIZACIÓN SIMPLE (SOLO USUARIO)
    // =====================================================
    public static JSONObject crearSincronizacion() {

        JSONObject json = new JSONObject();

        try {

            json.put("usuario", crearUsuario());

        } catch (Exception e) {

            e.printStackTrace();
        }

        return json;
    }
}
