/*
 * Turns a list of contribution records into a JSON array holding one object with twelve snake_case
 * keys per record, skipping null records and returning an empty array for a null list.
 */
package com.elvador.sync;

import com.elvador.models.ContribucionRetencion;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContribucionJsonConverter {

    /**
     * Any exception stops the loop; it is printed, and the array comes back with the records added
     * so far, without the one in progress.
     */
    public static JSONArray convertir(List<ContribucionRetencion> lista) {

        JSONArray array = new JSONArray();

        if (lista == null) return array; // 🔥 evita crash si viene null

        try {

            for (ContribucionRetencion c : lista) {

                if (c == null) continue; // 🔥 salta elementos nulos

                JSONObject obj = new JSONObject();

                // With org.json, a getter returning null removes the key rather than writing a
                // JSON null, so that field is missing from the object.
                obj.put("periodo", c.getPeriodo());
                obj.put("codigo_tributo", c.getCodigoTributo());
                obj.put("tributo", c.getTributo());
                obj.put("formulario", c.getFormulario());
                obj.put("numero_orden", c.getNumeroOrden());
                obj.put("fecha_presentacion", c.getFechaPresentacion());
                obj.put("ruc", c.getRuc());
                // The key "empresa" is filled from getEmpleador, and "monto_aportado" below from
                // getMontoAporta.
                obj.put("empresa", c.getEmpleador());
                obj.put("base_imponible", c.getBaseImponible());
                obj.put("monto_aportado", c.getMontoAporta());
                obj.put("indicador_asegurado", c.getIndicadorAsegurado());
                obj.put("indicador_novedad", c.getIndicadorNovedad());

                array.put(obj);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;
    }
}
