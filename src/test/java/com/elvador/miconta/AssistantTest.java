/*
 * Drives the assistant on the RH emission screen as a user would. Each test types into the chat
 * input, presses send, drains the main looper and reads the newest entry of chat.messages. A reply
 * can carry an action whose label or value names a screen. Pressing a reply's action button starts
 * an Intent, and building a fresh activity_EmitirRH from that Intent shows the form already
 * filled. The dialog is opened before each test.
 */
package com.elvador.miconta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Assistant;
import unnamed.ChatMessage;

/** The assistant on the RH emission screen, as a user types to it. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    activity_EmitirRH form;
    Assistant chat;

    @Before
    public void openTheAssistant() {
        // setup() takes the activity through create, start and resume, so btnAsistente and the
        // aiCopilotManager field exist before the click below.
        form = Robolectric.buildActivity(activity_EmitirRH.class).setup().get();
        chat = form.aiCopilotManager;
        form.findViewById(R.id.btnAsistente).performClick();
        // Every later step types into chat.inputField and clicks btnEnviar inside the dialog, so
        // the dialog has to be showing first.
        assertTrue(chat.dialog.isShowing());
    }

    ChatMessage send(String text) {
        chat.inputField.setText(text);
        chat.dialog.findViewById(R.id.btnEnviar).performClick();
        // Idling the main looper runs whatever the send posted, so the reply is already in
        // messages and the last element is the newest one.
        shadowOf(Looper.getMainLooper()).idle();
        return chat.messages.get(chat.messages.size() - 1);
    }

    @Test
    public void aReceiptRequestGivesTheDraftThatFillsTheForm() {
        ChatMessage reply = send("Emite un recibo por honorarios al RUC 20123456789 por 150,50 soles por asesoría contable");
        assertEquals("Abrir Emitir RH", reply.action.label);

        RecyclerView list = chat.chatList;
        // Position 1 is taken as the first reply, and in the next test position 3 as the second.
        // This matches one user entry followed by one reply for each send.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnAccion).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        activity_EmitirRH filled = Robolectric.buildActivity(activity_EmitirRH.class, next).setup().get();
        assertEquals("20123456789", filled.txtNumeroDocumento.getText().toString());
        // The typed "150,50" reads the comma as the decimal mark, and the form shows the parsed
        // number as 150.5, without the trailing zero.
        assertEquals("150.5", filled.txtImporte.getText().toString());
        assertEquals("ASESORÍA CONTABLE", filled.txtDescripcion.getText().toString()); // the form writes descriptions in capitals
    }

    @Test
    public void aGroupedAmountAndAnAnswerWithANumberKeepTheirPlaces() {
        // "por honorarios" names the receipt and "por 1,500.50" gives the amount: neither is a description.
        assertTrue(send("Emite un recibo por honorarios al RUC 20123456789 por 1,500.50 soles").text.contains("descripción"));
        // This answers the assistant's request for a description; "de 3 meses" stays in the
        // description instead of being read as an amount, and now the reply offers the form.
        assertEquals("Abrir Emitir RH", send("Asesoría contable de 3 meses").action.label);

        chat.chatList.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btnAccion).performClick();
        activity_EmitirRH filled = Robolectric.buildActivity(activity_EmitirRH.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // In "1,500.50" the comma groups thousands and the dot marks decimals, so the amount is
        // 1500.5, unlike "150,50" above.
        assertEquals("1500.5", filled.txtImporte.getText().toString());
        assertEquals("ASESORÍA CONTABLE DE 3 MESES", filled.txtDescripcion.getText().toString());
    }

    @Test
    public void itfAndMailboxOfferTheirScreensAndAnEmptyMessageSendsNothing() {
        assertEquals("ITF", send("ITF").action.value);
        assertEquals("BUZON", send("¿Qué tengo en el buzón?").action.value);
        int shown = chat.messages.size();
        // An input of spaces only adds no message at all, neither an echo nor a reply.
        send("   ");
        assertEquals(shown, chat.messages.size());
    }
}
