package com.elvador.miconta;

import android.os.Bundle;

import unnamed.BaseActivity;
import unnamed.ScreenSetup;

/**
 * Shows the suspension layout after ScreenSetup.setup has been applied to the activity, with no
 * other logic.
 */
public class activity_suspension extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // ======================================
        // CONFIGURACIÓN GLOBAL DE PANTALLA
        // ======================================

        ScreenSetup.setup(this);

        // ======================================
        // LAYOUT PRINCIPAL
        // ======================================

        setContentView(R.layout.activity_suspension);
    }
}
