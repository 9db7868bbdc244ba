/*
 * Displays the reportes layout; onCreate only calls super and sets the content view.
 */
package com.elvador.miconta;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class activity_reportes extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(
                R.layout.activity_reportes
        );

    }
}
