/*
 * Turns the server's reply text into a SyncResult and never throws. An object, or the first
 * element of an array, is mapped by Gson; every other case returns a result with ok false and one
 * explanatory alert. Callers therefore tell failure from success by the ok flag, not by an
 * exception.
 */
package com.elvador.sync;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class SyncParser {

    /**
     * One Gson instance is reused across all calls; it keeps no per-call state.
     */
    private static final Gson gson = new Gson();

    private SyncParser() {
    }

    public static SyncResult parse(String response) {

        SyncResult res = new SyncResult();

        try {

            if (response == null || response.trim().isEmpty()) {

                res.ok = false;

                res.alertas.add(
                        "El servidor no devolvió una respuesta."
                );

                return res;
            }

            // Malformed JSON makes parseString throw. The catch at the end turns that, and a field
            // of the wrong type during mapping, into the generic interpretation alert.
            JsonElement root =
                    JsonParser.parseString(
                            response.trim()
                    );

            // ==========================================
            // SI EL PHP DEVUELVE [ {...} ]
            // ==========================================
            if (root.isJsonArray()) {

                JsonArray arr =
                        root.getAsJsonArray();

                if (arr.size() == 0) {

                    res.ok = false;

                    res.alertas.add(
                            "El servidor devolvió una respuesta vacía."
                    );

                    return res;
                }

                // Only the first element is used: for [{"ok":true,"insertados":3},{...}] the
                // result is ok true with insertados 3, and the rest is ignored. A first element
                // that is not an object, such as [5], gives the invalid-format alert.
                JsonElement first =
                        arr.get(0);

                if (first != null && first.isJsonObject()) {

                    SyncResult parsed =
                            gson.fromJson(
                                    first,
                                    SyncResult.class
                            );

                    if (parsed != null) {
                        return parsed;
                    }

                    res.ok = false;

                    res.alertas.add(
                            "No se pudo interpretar la respuesta del servidor."
                    );

                    return res;
                }

                res.ok = false;

                res.alertas.add(
                        "La respuesta del servidor no tiene un formato válido."
                );

                return res;
            }

            // ==========================================
            // SI EL PHP DEVUELVE { ... }
            // ==========================================
            if (root.isJsonObject()) {

                // Gson builds the result through SyncResult's no-argument constructor, so fields
                // missing from the JSON keep their defaults: false, 0, null and an empty alertas
                // list.
                SyncResult parsed =
                        gson.fromJson(
                                root,
                                SyncResult.class
                        );

                if (parsed != null) {
                    return parsed;
                }

                res.ok = false;

                res.alertas.add(
                        "No se pudo interpretar la respuesta del servidor."
                );

                return res;
            }

            // ==========================================
            // CUALQUIER OTRA COSA
            // ==========================================
            res.ok = false;

            // Reached for JSON primitives and the null literal, for example a reply that is just
            // true.
            res.alertas.add(
                    "El servidor devolvió una respuesta con formato no válido."
            );

            return res;

        } catch (Exception e) {

            res.ok = false;

            res.alertas.add(
                    "Error al interpretar la respuesta del servidor."
            );

            return res;
        }
    }
}
