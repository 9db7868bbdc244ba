/*
 * Shows the list of available plans in a vertical RecyclerView while PlansLoader runs on a
 * background thread with code 2. The intent extra "MODO" picks the mode and defaults to "REGISTRO"
 * when absent. In "RENOVACION" mode the RUC and company name from the intent are written into the
 * shared RegistroEmpresaSession singleton before loading starts.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.activity.EdgeToEdge;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvador.models.RegistroEmpresaSession;

import unnamed.AppBaseActivity;
import unnamed.PlansLoader;

public class activity_planes extends AppBaseActivity {

    public String mode = "REGISTRO";

    public RecyclerView plansList;

    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(
                savedInstanceState
        );

        EdgeToEdge.enable(
                this
        );

        setContentView(
                R.layout.activity_planes
        );

        mode = getIntent()
                .getStringExtra("MODO");

        // getStringExtra returns null when the extra is missing, so registration mode is restored
        // as the default.
        if (mode == null) {

            mode = "REGISTRO";
        }

        RegistroEmpresaSession session =
                RegistroEmpresaSession.getInstance();

        // Only renewal overwrites the session; in registration mode the singleton keeps whatever
        // values it already holds. A missing "RUC" or "EMPRESA" extra is passed on as null.
        if ("RENOVACION".equals(mode)) {

            session.setRuc(

                    getIntent()
                            .getStringExtra("RUC")
            );

            session.setRazonSocial(

                    getIntent()
                            .getStringExtra(
                                    "EMPRESA"
                            )
            );
        }

        plansList =
                findViewById(R.id.rvPlanes);

        plansList.setLayoutManager(
                new LinearLayoutManager(
                        this
                )
        );

        progressBar =
                findViewById(
                        R.id.progressPlanes
                );

        // The spinner is shown before the loader thread starts; this class does not hide it again.
        progressBar.setVisibility(
                ProgressBar.VISIBLE
        );

        // Padding for system bars comes from the shared base activity.
        applyWindowPadding(
                plansList
        );

        new Thread(

                new PlansLoader(
                        2, this
                )

        ).start();
    }
}
