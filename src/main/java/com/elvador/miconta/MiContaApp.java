package com.elvador.miconta;

import android.app.Application;

import androidx.work.Configuration;

/**
 * The app's process. It gives WorkManager its configuration, so WorkManager starts on its first
 * use even where no library provider has started it.
 */
public class MiContaApp extends Application implements Configuration.Provider {

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
