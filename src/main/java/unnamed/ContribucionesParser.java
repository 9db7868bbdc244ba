package unnamed;

import com.elvador.models.ContribucionesResponse;
import com.google.gson.Gson;

/**
 * Reads SUNAT's contributions and retentions report: the JSON object in the page (from its first
 * brace to its last), with ContribucionesResponse's keys.
 */
public final class ContribucionesParser {

    private ContribucionesParser() {
    }

    /**
     * Never null; a page without the report throws.
     */
    public static ContribucionesResponse parsear(String html) {
        int inicio = html.indexOf('{');
        int fin = html.lastIndexOf('}');
        if (inicio < 0 || fin < inicio) {
            throw new IllegalStateException("SUNAT no devolvió el reporte de contribuciones.");
        }
        return new Gson().fromJson(html.substring(inicio, fin + 1), ContribucionesResponse.class);
    }
}
