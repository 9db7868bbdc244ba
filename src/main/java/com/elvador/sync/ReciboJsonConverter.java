/*
 * Converts receipts into a JSONArray of flat objects, one per receipt in list order, copying each
 * getter into a snake_case key. Unlike RHJsonBuilder, dates go as stored, and every receipt
 * carries its own AFP and SNP values whatever its tipo_renta.
 */
package com.elvador.sync;

import com.elvador.models.ReciboHonorarios;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReciboJsonConverter {

    public static JSONArray convertir(
            List<ReciboHonorarios> recibos) {

        JSONArray array = new JSONArray();

        // One try covers the whole loop, so the first failure stops the conversion and returns
        // only the receipts already added. A null list or null element ends the same way, through
        // a NullPointerException caught here.
        try {

            for (ReciboHonorarios recibo : recibos) {

                JSONObject obj = new JSONObject();

                obj.put("fecha_emision",
                        recibo.getFechaEmision());

                obj.put("tipo_documento",
                        recibo.getTipoDocumento());

                obj.put("numero_documento",
                        recibo.getNumeroDocumento());

                obj.put("estado",
                        recibo.getEstado());

                obj.put("tipo_identificacion",
                        recibo.getTipoIdentificacion());

                obj.put("numero_identificacion",
                        recibo.getNumeroIdentificacion());

                obj.put("razon_social",
                        recibo.getRazonSocial());

                obj.put("tipo_renta",
                        recibo.getTipoRenta());

                obj.put("gratuito",
                        recibo.isGratuito());

                obj.put("moneda",
                        recibo.getMoneda());

                obj.put("renta_bruta",
                        recibo.getImporte());

                obj.put("impuesto_renta",
                        recibo.getImpuestoRenta());

                obj.put("aporte_snp",
                        recibo.getAporteSNP());

                obj.put("aporte_afp",
                        recibo.getAporteAFP());

                obj.put("comision_afp",
                        recibo.getComisionAFP());

                obj.put("seguro_afp",
                        recibo.getSeguroAFP());

                obj.put("renta_neta",
                        recibo.getRentaNeta());

                obj.put("monto_pendiente_pago",
                        recibo.getMontoPendientePago());

                array.put(obj);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return array;
    }
}
