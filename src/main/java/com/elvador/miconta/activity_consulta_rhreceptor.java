/*
 * Loads the receptor query layout and, as soon as the activity is created, starts a ReceptorTask
 * on a new thread.
 */
package com.elvador.miconta;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.ReceptorTask;

public class activity_consulta_rhreceptor extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_rhreceptor);

        //Thread inicial
        Thread t = new Thread(new ReceptorTask(this));
        t.start();
    }
}
