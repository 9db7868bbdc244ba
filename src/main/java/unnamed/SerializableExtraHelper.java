package unnamed;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Typed reads (API 33 and later) of the list extras of activity_detalle_gastos_deducibles.
 */
public final class SerializableExtraHelper {

    public static ArrayList getGastosList(Intent intent) {
        return intent.getSerializableExtra("lista_gastos", ArrayList.class);
    }

    public static ArrayList getObservadosList(Intent intent) {
        return intent.getSerializableExtra("lista_observados", ArrayList.class);
    }
}
