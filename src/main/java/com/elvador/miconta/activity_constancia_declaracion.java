package com.elvador.miconta;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import unnamed.ActivityTaskRunnable;

/**
 * Shows the constancia of a declaration: the portal's HTML in the HTML_CONSTANCIA extra, fitted
 * to the screen by ActivityTaskRunnable 7.
 */
public class activity_constancia_declaracion extends AppCompatActivity {

    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_constancia_declaracion);

        MaterialToolbar toolbar = findViewById(R.id.toolbarConstancia);

        toolbar.setNavigationOnClickListener(
                view -> finish()
        );

        webView = findViewById(R.id.webViewConstanciaDeclaracion);

        new ActivityTaskRunnable(7, this, getIntent().getStringExtra("HTML_CONSTANCIA")).run();
    }
}
