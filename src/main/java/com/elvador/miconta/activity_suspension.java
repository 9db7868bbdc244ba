package com.elvador.miconta;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the suspension layout after EdgeToEdge.enable has been applied to the activity, with no
 * other logic.
 */
public class activity_suspension extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // ======================================
        // CONFIGURACIÓN GLOBAL DE PANTALLA
        // ======================================

        EdgeToEdge.enable(this);

        // ======================================
        // LAYOUT PRINCIPAL
        // ======================================

        setContentView(R.layout.activity_suspension);
    }
}
