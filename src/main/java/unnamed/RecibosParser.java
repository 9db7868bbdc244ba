package unnamed;

import com.elvador.models.ReciboHonorarios;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;

public final class RecibosParser {

    private RecibosParser() {
    }

    /**
     * Reads the portal's RH list (table#tablaRecibos, one tr.recibo per receipt) into receipts.
     * Each cell's class names the ReciboHonorarios field it holds, so amounts like "1500.00" and
     * flags like "true" become numbers and booleans. A page without the table gives an empty list.
     */
    public static ArrayList<ReciboHonorarios> parsearRecibos(String html) {

        ArrayList<ReciboHonorarios> recibos = new ArrayList<>();

        Gson gson = new Gson();

        for (Element fila : Jsoup.parse(html).select("table#tablaRecibos tr.recibo")) {

            JsonObject campos = new JsonObject();

            for (Element celda : fila.select("td[class]")) {
                campos.addProperty(celda.className(), celda.text().trim());
            }

            recibos.add(gson.fromJson(campos, ReciboHonorarios.class));
        }

        return recibos;
    }
}
