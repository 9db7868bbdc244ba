/*
 * Exercises the SUNAT mailbox: its list, a message, that message's attachment and the background
 * worker's notification. RUC, app and await come from SignedIn, and the expected counts are read
 * from Data.MESSAGES, so the assertions follow whatever that data holds. The first test clicks
 * from activity_buzon through activity_detalle_mensaje to PdfViewerActivity and checks each Intent
 * on the way. The second hands a parsed detail straight to ActivityTaskRunnable. The third runs
 * the worker three times around StandIns.addMensaje.
 */
package com.elvador.miconta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.testing.TestWorkerBuilder;

import com.elvador.models.BuzonItem;
import com.elvador.models.MensajeBuzonDetalle;
import com.elvador.sync.BuzonBackgroundWorker;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Data;
import standin.StandIns;
import unnamed.ActivityTaskRunnable;

/** SUNAT mailbox: list, message, attachment, background check, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BuzonTest extends SignedIn {
    /**
     * Counts this RUC's messages of one tipoMsj. The assertions below use kind 1 for the
     * "Mensajes" section and kind 2 for "Notificaciones".
     */
    static long count(int tipoMsj) {
        return Data.MESSAGES.stream().filter(m -> m.ruc.equals(RUC) && m.tipoMsj == tipoMsj).count();
    }

    @Test
    public void listsBothSectionsAndAMessageOpensItsAttachmentInThePdfViewer() throws Exception {
        activity_buzon buzon = Robolectric.buildActivity(activity_buzon.class).setup().get();
        // The list holds two section headers plus one row per message of either kind; for example,
        // 3 messages and 4 notifications give 9 items.
        await(() -> buzon.items.size() == 2 + count(1) + count(2));
        assertEquals("Mensajes", buzon.items.get(0).getTitulo());
        assertEquals(count(1), buzon.items.get(0).getCantidad());

        // A header shows its section alone.
        buzon.onItemSelected("Notificaciones");
        // With one header chosen, both headers stay in the list but only that section's rows are
        // kept.
        assertEquals(2 + count(2), buzon.items.size());
        // The same header is selected a second time before the search, which scans the items from
        // index 0.
        buzon.onItemSelected("Notificaciones");

        int pos = 0;
        // Headers are skipped without reading getMensaje. The loop stops at the first message
        // whose subject starts with "Constancia de presentacion".
        while (buzon.items.get(pos).getType() == BuzonItem.TYPE_HEADER
                || !buzon.items.get(pos).getMensaje().getDesAsunto().startsWith("Constancia de presentacion")) pos++;
        // The RecyclerView gets a size and a layout so that it binds view holders; without these,
        // findViewHolderForAdapterPosition finds none.
        buzon.rvBuzon.measure(0, 0);
        buzon.rvBuzon.layout(0, 0, 1080, 4000);
        buzon.rvBuzon.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Intent open = shadowOf(buzon).getNextStartedActivity();
        assertEquals(activity_detalle_mensaje.class.getName(), open.getComponent().getClassName());
        // The detail screen receives the RUC as its "ruc" extra.
        assertEquals(RUC, open.getStringExtra("ruc"));

        activity_detalle_mensaje detalle = Robolectric.buildActivity(activity_detalle_mensaje.class, open).setup().get();
        // The attachment list only gets its adapter once the message detail has loaded, so the
        // test polls for it instead of reading it at once.
        await(() -> detalle.attachmentsList.getAdapter() != null);
        RecyclerView list = detalle.attachmentsList;
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 400);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] viewer = new Intent[1];
        // peekNextStartedActivity leaves the Intent queued, and the assignment inside the lambda
        // keeps the Intent it found for the checks below.
        await(() -> (viewer[0] = shadowOf(detalle).peekNextStartedActivity()) != null);
        assertEquals(PdfViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
        byte[] pdf = Files.readAllBytes(new File(viewer[0].getStringExtra("archivo")).toPath());
        // The file named by the "archivo" extra must begin with the five bytes of a PDF header.
        assertTrue(new String(pdf, 0, 5).equals("%PDF-"));
    }

    @Test
    public void aTypeThreeMessageKeepsTheDocumentOfItsBodyWhenThePortalListsNoAttachment() throws Exception {
        // The only extra given is indTexto 3; no ruc is passed.
        Intent intent = new Intent(app, activity_detalle_mensaje.class).putExtra("indTexto", 3);
        activity_detalle_mensaje detalle = Robolectric.buildActivity(activity_detalle_mensaje.class, intent).setup().get();
        // The parsed detail has an empty listAttach, but its msjMensaje is itself a JSON string
        // that carries a file id and a file name.
        MensajeBuzonDetalle msg = new Gson().fromJson("{\"url\":\"/x\",\"listAttach\":[],"
                + "\"msjMensaje\":\"{\\\"id_archivo\\\":\\\"500009\\\",\\\"nombre\\\":\\\"RI.pdf\\\"}\"}", MensajeBuzonDetalle.class);
        // Kind 18 runs here on the test thread. It shows this detail, and one attachment row is
        // expected, built from the document named in the body.
        new ActivityTaskRunnable(18, detalle, msg).run();
        assertEquals(1, detalle.attachmentsList.getAdapter().getItemCount());
    }

    @Test
    public void theWorkerNotifiesOnceForAMessageAddedSinceItsLastRun() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The first run only records what the mailbox already holds.
        TestWorkerBuilder.from(app, BuzonBackgroundWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        // doWork runs synchronously here, and the first run must leave no notification behind.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        StandIns.addMensaje(RUC, 1, "Valor de cobranza N 023-001-0045678", null, null);
        TestWorkerBuilder.from(app, BuzonBackgroundWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        // The third run has no new message since the second, so it must not notify again; that is
        // why exactly one notification is expected.
        TestWorkerBuilder.from(app, BuzonBackgroundWorker.class, Executors.newSingleThreadExecutor()).build().doWork();

        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("SUNAT_BUZON", n.getChannelId());
        assertEquals("Nuevo mensaje SUNAT", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Valor de cobranza N 023-001-0045678", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent opens activity_buzon.
        assertEquals(activity_buzon.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
