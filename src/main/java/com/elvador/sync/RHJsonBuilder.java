/*
 * Turns honorarium receipts into the {usuario, recibos} payload that RHSync sends, rewriting each
 * date from day/month/year to year-month-day. A receipt whose tipo_renta equals CAS, in any case,
 * sends zero for aporte_afp, aporte_snp and pendiente; any other receipt sends its own values. A
 * JSONException reaches the caller, unlike in JsonBuilder.
 */
package com.elvador.sync;

import com.elvador.models.ReciboHonorarios;
import com.elvador.network.SunatUsuario;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RHJsonBuilder {

    private static String convertirFecha(String fecha) {

        try {

            // Splitting on / and reversing the parts turns dd/mm/yyyy into yyyy-mm-dd. Parts after
            // the third are ignored, and null or a value with fewer than three parts falls into
            // the catch and comes back unchanged.
            String[] partes = fecha.split("/");

            return partes[2] + "-" +
                    partes[1] + "-" +
                    partes[0];

        } catch (Exception e) {

            return fecha;
        }
    }

    public static JSONObject crear(
            List<ReciboHonorarios> recibos) throws JSONException {

        JSONObject root = new JSONObject();

        SunatUsuario usuario =
                SunatUsuario.getInstance();

        // usuario carries getUsuarioId rather than the RUC; RHSync adds ruc to this root
        // afterwards.
        root.put(
                "usuario",
                usuario.getUsuarioId()
        );

        JSONArray array = new JSONArray();

        for (ReciboHonorarios r : recibos) {

            JSONObject item = new JSONObject();

            item.put("numero",
                    r.getNumeroDocumento());

            item.put(
                    "fecha",
                    convertirFecha(
                            r.getFechaEmision()
                    )
            );

            item.put("estado",
                    r.getEstado());

            item.put("cliente",
                    r.getRazonSocial());

            item.put("documento",
                    r.getNumeroIdentificacion());

            item.put("moneda",
                    r.getMoneda());

            // Calling equalsIgnoreCase on the literal means a null tipo_renta takes the else
            // branch instead of throwing.
            if ("CAS".equalsIgnoreCase(r.getTipoRenta())) {

                item.put("renta_bruta",
                        r.getImporte());

                item.put("impuesto",
                        r.getImpuestoRenta());

                item.put("aporte_afp", 0);

                item.put("aporte_snp", 0);

                item.put("renta_neta",
                        r.getRentaNeta());

                item.put("pendiente", 0);

            } else {

                item.put("renta_bruta",
                        r.getImporte());

                item.put("impuesto",
                        r.getImpuestoRenta());

                item.put("aporte_afp",
                        r.getAporteAFP());

                item.put("aporte_snp",
                        r.getAporteSNP());

                item.put("renta_neta",
                        r.getRentaNeta());

                item.put("pendiente",
                        r.getMontoPendientePago());
            }

            item.put("tipo_renta",
                    r.getTipoRenta());

            item.put(
                    "periodo",
                    r.getPeriodo()
                    
            );

            array.put(item);
        }

        root.put("recibos", array);

        return root;
    }
}
