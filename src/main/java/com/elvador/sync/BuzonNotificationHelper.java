/*
 * Shows one high-importance notification for a single SUNAT mailbox entry, which opens the mailbox
 * screen when tapped. Each call first creates the channel, then builds a PendingIntent and a
 * notification keyed by the entry's code. The notification is posted unless the notification
 * permission is missing on Android 13 and later. Because the notification id depends on the code,
 * different entries appear side by side, while a repeat of the same code replaces the earlier one.
 */
package com.elvador.sync;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.elvador.miconta.R;
import com.elvador.miconta.activity_buzon;
import com.elvador.models.MensajeBuzon;

public class BuzonNotificationHelper {

    /**
     * Shared by channel creation and the builder. Once the channel exists, the system keeps its
     * sound and importance, so changing them in code has no effect while this id stays the same.
     */
    private static final String CHANNEL_ID = "SUNAT_BUZON";
    private static final String CHANNEL_NAME = "Buzón SUNAT";

    /**
     * Base id; each entry's code is added to it to form that entry's notification id.
     */
    private static final int NOTIFICATION_ID = 5001;

    /**
     * Called before every notification. For an existing channel id the system keeps the user's
     * settings and updates at most the name and description.
     */
    private static void crearCanal(Context context) {

        NotificationManager manager =
                context.getSystemService(
                        NotificationManager.class
                );

        if (manager == null) return;

        Uri sonido =
                Settings.System.DEFAULT_NOTIFICATION_URI;

        AudioAttributes attr =
                new AudioAttributes.Builder()
                        .setUsage(
                                AudioAttributes.USAGE_NOTIFICATION
                        )
                        .setContentType(
                                AudioAttributes.CONTENT_TYPE_SONIFICATION
                        )
                        .build();

        NotificationChannel canal =
                new NotificationChannel(
                        CHANNEL_ID,
                        CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH
                );

        canal.setDescription(
                "Avisos de nuevos mensajes del buzón SUNAT"
        );

        canal.setSound(sonido, attr);

        canal.enableVibration(true);

        manager.createNotificationChannel(canal);
    }

    public static void mostrarNuevaNotificacion(Context context, MensajeBuzon mensaje) {

        crearCanal(context);

        Intent intent = new Intent(
                context,
                activity_buzon.class
        );

        // NEW_TASK is required to start an activity from a non-activity context such as the
        // worker's; CLEAR_TOP reuses an activity_buzon already in the task and removes the
        // activities above it.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        // The entry code is the request code, so each code gets its own PendingIntent.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        mensaje.getCodMensaje(),

                        intent,

                        PendingIntent.FLAG_UPDATE_CURRENT |
                                PendingIntent.FLAG_IMMUTABLE
                );

        String asunto =
                mensaje.getDesAsunto();

        // A missing or blank subject falls back to the title text, so the body is never empty.
        if (
                asunto == null ||
                        asunto.trim().isEmpty()
        ) {

            asunto = "Nuevo mensaje SUNAT";
        }

        NotificationCompat.Builder builder =

                new NotificationCompat.Builder(context, CHANNEL_ID);

        builder.setSmallIcon(R.drawable.ic_mail);

        builder.setContentTitle(
                "Nuevo mensaje SUNAT"
        );

        builder.setContentText(
                asunto
        );

        // The collapsed content text shows a single line; BigTextStyle shows the full subject when
        // expanded.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(asunto);
        builder.setStyle(bigTextStyle);

        // High priority
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Auto-cancel when tapped
        builder.setAutoCancel(true);

        builder.setContentIntent(pendingIntent);

        // On Android 13 and later, without POST_NOTIFICATIONS the method returns silently after
        // building everything, so nothing is shown and nothing is reported.
        if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        context.checkSelfPermission(
                                Manifest.permission.POST_NOTIFICATIONS
                        ) != PackageManager.PERMISSION_GRANTED
        ) {

            return;
        }

        NotificationManagerCompat manager = NotificationManagerCompat.from(
                        context
                );

        // For example, code 123 gives id 5123; posting again with the same id replaces the earlier
        // notification instead of adding one.
        int idNoti = NOTIFICATION_ID + mensaje.getCodMensaje();

        Notification notification = builder.build();

        manager.notify(idNoti, notification);
    }
}
