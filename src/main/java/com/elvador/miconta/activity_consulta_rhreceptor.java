package com.elvador.miconta;

import android.os.Bundle;

import unnamed.BaseActivity;
import unnamed.ReceptorTask;

public class activity_consulta_rhreceptor extends BaseActivity {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_rhreceptor);

        //Thread inicial
        Thread t = new Thread(new ReceptorTask());
        // A new thread is started on every onCreate, including recreation after rotation.
        t.start();
    }
}
