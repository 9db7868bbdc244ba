/*
 * Receives notices of successful syncs for fee receipts and for contribuciones. Both methods
 * respond by calling actualizarDatos on the Assistant given to the constructor.
 */
package com.elvador.sync;

import android.app.Activity;

import unnamed.Assistant;

public class SmartSync {

    private final Activity activity;
    /**
     * Both notices act only on this assistant. The caller supplies it, and it is never replaced.
     */
    private final Assistant bot;

    public SmartSync(Activity activity, Assistant bot) {
        this.activity = activity;
        this.bot = bot;
    }

    // ========================================
    // RH ACTUALIZADOS
    // ========================================
    public void sincronizacionExitosaRecibos(int indice) {

        bot.actualizarDatos();
    }

    // ========================================
    // CONTRIBUCIONES ACTUALIZADAS
    // ========================================
    public void sincronizacionExitosaContribuciones(int indice) {

        bot.actualizarDatos();
    }
}
