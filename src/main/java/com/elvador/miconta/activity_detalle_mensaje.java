/*
 * Sets up a message detail screen: it reads the message code, type and text indicator from the
 * Intent, builds a BuzonSync from the shared SunatSession client, and runs a MessageLoader on a
 * single background thread so onCreate does not block on it. The WebView and the vertical
 * attachment RecyclerView are looked up and configured here. saveAttachmentToCache writes
 * attachment bytes into the app cache directory as a PDF file and returns that file.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.elvador.network.SunatSession;
import com.elvador.sync.BuzonSync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AttachmentClickListener;
import unnamed.MessageLoader;
import unnamed.NavigationClickListener;
import unnamed.EdgeToEdgeActivity;

public class activity_detalle_mensaje extends EdgeToEdgeActivity {

    public WebView messageWebView;
    public MaterialToolbar toolbar;
    public BuzonSync buzonSync;
    public RecyclerView attachmentsList;
    public int messageCode;
    public int messageType;

    public int textIndicator;

    public int pendingIndex = -1;

    public static final int INIT_TRIGGER = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_mensaje);

        // Any of the three int extras that is missing reads as 0.
        final int DEFAULT_VALUE = 0;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(
                new NavigationClickListener(10, this)
        );

        ViewCompat.setOnApplyWindowInsetsListener(
                toolbar,
                new AttachmentClickListener(this)
        );

        // Asks for a fresh insets pass so the listener set just above runs even if insets were
        // already dispatched.
        ViewCompat.requestApplyInsets(toolbar);

        messageWebView = findViewById(R.id.webMensaje);

        attachmentsList = findViewById(R.id.rvArchivos);
        attachmentsList.setLayoutManager(
                new LinearLayoutManager(
                        this,
                        LinearLayoutManager.VERTICAL,
                        false
                )
        );
        // Disabling nested scrolling leaves scrolling to an enclosing scrollable parent, not to
        // the list itself.
        attachmentsList.setNestedScrollingEnabled(false);

        SunatSession session =
                SunatSession.getInstance();

        buzonSync = new BuzonSync(
                session.getClient()
        );

        messageCode =
                getIntent().getIntExtra(
                        "codMensaje",
                        DEFAULT_VALUE
                );

        messageType =
                getIntent().getIntExtra(
                        "tipoMensaje",
                        DEFAULT_VALUE
                );

        textIndicator =
                getIntent().getIntExtra(
                        "indTexto",
                        DEFAULT_VALUE
                );

        String ruc =
                getIntent().getStringExtra(
                        "ruc"
                );

        Log.d("SUNAT", "RUC recibido Activity: " + ruc);

        ExecutorService executor =
                Executors.newSingleThreadExecutor();

        executor.execute(
                new MessageLoader(0, this)
        );
        // The thread ends once the loader has run.
        executor.shutdown();

        applyWindowPadding(attachmentsList);
    }

    /**
     * Builds a file name only from the last path segment, adds ".pdf" when needed, and writes the
     * bytes to a file with that name in the cache directory, replacing any file of the same name.
     */
    public final File saveAttachmentToCache(byte[] bytes, String fileName) throws IOException {

        if (fileName != null) {
            // getName drops any directory part, e.g. "docs/../recibo" becomes "recibo".
            fileName = new File(fileName).getName();
        }

        if (fileName == null || fileName.trim().isEmpty()) {
            fileName = "Adjunto.pdf";
        }

        // The extension test ignores case, so "Recibo.PDF" is kept as is while "recibo" becomes
        // "recibo.pdf".
        if (!fileName.toLowerCase().endsWith(".pdf")) {
            fileName = fileName + ".pdf";
        }

        File cacheDir = getCacheDir();

        File pdfFile = new File(
                cacheDir,
                fileName
        );

        // The canonical-path check throws IOException when the resolved file does not lie directly
        // under the cache directory, so the write happens only inside it.
        String cachePath = cacheDir.getCanonicalPath() + File.separator;
        if (!pdfFile.getCanonicalPath().startsWith(cachePath)) {
            throw new IOException("Nombre de archivo no válido: " + fileName);
        }

        FileOutputStream fileOutputStream =
                new FileOutputStream(
                        pdfFile
                );

        fileOutputStream.write(bytes);
        fileOutputStream.flush();
        fileOutputStream.close();

        return pdfFile;
    }
}
