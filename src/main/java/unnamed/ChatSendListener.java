/*
 * Handles clicks for a chat assistant dialog: the action id picks between running the assistant's
 * action, closing its dialog, or sending the typed message. A sent message is echoed into the chat
 * list. It then either advances a guided collection of RUC, amount and description for a Recibo
 * por Honorarios, or gets a reply from ResponseMatcher, a lowercase retry or keyword rules chosen
 * by screen. Progress of the guided flow lives in the shared ConversationState.current object, so
 * each message fills only what is still missing. A completed receipt is stored in AppSession, an
 * action is attached to the reply, and the state is reset.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no state beyond its two final fields. Conversation progress is kept in
 * ConversationState.current, so it outlives any single listener instance.
 */
public final class ChatSendListener implements View.OnClickListener {
    /** An amount whose commas group thousands, such as "1,500.50". */
    private static final String AMOUNT_WITH_THOUSANDS = "\\d{1,3}(?:,\\d{3})+(?:\\.\\d{1,2})?";

    /**
     * Selects the behaviour in onClick: 0 runs the assistant's action, 1 dismisses its dialog, and
     * any other value sends the input field's text.
     */
    public final int actionId;
    public final Assistant assistant;

    public ChatSendListener(Assistant assistant, int i) {
        this.actionId = i;
        this.assistant = assistant;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String ruc;
        Double amount;
        String description;
        String reply;
        ChatAction chatAction;
        switch (this.actionId) {
            case 0:
                this.assistant.handleAction();
                break;
            case 1:
                this.assistant.dialog.dismiss();
                break;
            default:
                Assistant assistant = this.assistant;
                // The text is trimmed first, so a blank input adds no messages and leaves the
                // field untouched.
                String input = assistant.inputField.getText().toString().trim();
                if (!input.isEmpty()) {
                    assistant.messages.add(new ChatMessage(input, true));
                    // The adapter is told about the insert at the new last index before scrolling,
                    // so the list view stays in step with the messages list it reads from.
                    assistant.adapterHolder.getAdapter().notifyItemInserted(assistant.messages.size() - 1);
                    assistant.chatList.scrollToPosition(assistant.messages.size() - 1);
                    // The raw text is matched once here. The result can start the receipt flow
                    // and, outside that flow, it also supplies the reply.
                    MatchResult matchResult = ResponseMatcher.match(input);
                    ConversationState conversationState;
                    // The state is created lazily under the class lock, so two clicks that both
                    // find no state still end up sharing one instance. Reads and writes after the
                    // block are not locked.
                    synchronized (ConversationState.class) {
                        conversationState = ConversationState.current;
                        if (conversationState == null) {
                            conversationState = new ConversationState();
                            conversationState.rhStarted = false;
                            conversationState.awaitingDescription = false;
                            ConversationState.current = conversationState;
                        }
                    }
                    // Only a match with key EMITIR_RH switches the flow on. The flag then stays
                    // set across later messages until a receipt is completed, even when those
                    // messages match nothing.
                    if (matchResult != null && "EMITIR_RH".equals(matchResult.key)) {
                        conversationState.rhStarted = true;
                    }
                    Log.e("AI_RH", "CONVERSACION RH INICIADA = " + conversationState.rhStarted);
                    boolean rhConversation = conversationState.rhStarted;
                    Log.e("AI_RH", "ES CONVERSACION RH = " + rhConversation);
                    if (!input.trim().isEmpty()) {
                        String text = input.trim();
                        // RUC: 11 digits, optionally grouped as "NN NN NN NN NNN"
                        Matcher matcher = Pattern.compile("\\b(\\d{11}|\\d{2}(?:\\s+\\d{2}){3}\\s+\\d{3})\\b").matcher(text);
                        if (matcher.find()) {
                            ruc = matcher.group(1).replaceAll("\\s+", "");
                            if (ruc.length() != 11) {
                                ruc = null;
                            }
                        } else {
                            ruc = null;
                        }
                        // A comma before three digits groups
                        // thousands, so "1,500.50" gives 1500.5; any other comma counts as the
                        // decimal point, so "150,50 soles" gives 150.5.
                        Matcher matcher2 = Pattern.compile("(?:s\\/\\.?\\s*)?(" + AMOUNT_WITH_THOUSANDS + "|\\d+(?:[\\.,]\\d{1,2})?)\\s*(?:soles?|s\\/\\.?)?", Pattern.CASE_INSENSITIVE).matcher(text);
                        // Scans candidates from left to right. It keeps the first one that parses
                        // and does not sit next to a digit group split by spaces. If none
                        // qualifies, find eventually fails and the amount is null. For example, in
                        // "RUC 20 12 34 56 789 por 500 soles", the window around "20" is "UC 20
                        // 12", which contains digit, space, digit, so that candidate is skipped.
                        // The same happens for each later group, and "500" gives 500.0.
                        while (true) {
                            if (!matcher2.find()) {
                                amount = null;
                                break;
                            }
                            String group = matcher2.group(1);
                            if (group != null) {
                                String replace = group.matches(AMOUNT_WITH_THOUSANDS) ? group.replace(",", "") : group.replace(",", ".");
                                // Strings of 11 or more characters are skipped, so an unspaced
                                // 11-digit RUC such as "20123456789" is never read as an amount.
                                if (replace.length() < 11) {
                                    // A parse failure is swallowed and the scan moves on to the
                                    // next candidate.
                                    try {
                                        amount = Double.valueOf(Double.parseDouble(replace));
                                        int start = matcher2.start(1);
                                        int end = matcher2.end(1);
                                        // skip numbers that are part of a digit group separated by spaces
                                        if (!text.substring(Math.max(0, start - 3), Math.min(text.length(), end + 3)).matches(".*\\d\\s+\\d.*")) {
                                            break;
                                        }
                                    } catch (Exception unused) {
                                    }
                                }
                            }
                        }
                        // Covers the usual phrasing with two "por" clauses, where the first holds
                        // the amount, so "por 500 soles por asesoría contable" gives "asesoría
                        // contable".
                        Matcher matcher3 = Pattern.compile("\\bpor\\s+\\d+(?:[\\.,]\\d+)*\\s*(?:soles?|s\\/\\.?)?\\s+por\\s+(.+)$", Pattern.CASE_INSENSITIVE).matcher(text);
                        if (matcher3.find()) {
                            description = matcher3.group(1).trim();
                        } else {
                            description = null;
                        }
                        if (description == null) {
                            // Fallback takes everything after the last "por" that is followed by
                            // neither an amount nor "honorarios", so "por asesoría" gives "asesoría".
                            Matcher matcher4 = Pattern.compile(".*\\bpor\\s+(?!(?:s\\/\\.?\\s*)?\\d|honorarios\\b)(.+)$", Pattern.CASE_INSENSITIVE).matcher(text);
                            if (matcher4.find()) {
                                description = matcher4.group(1).trim();
                            }
                        }
                        // Blank captures become null so that the merge below leaves any stored
                        // description alone.
                        if (description == null || description.isEmpty()) {
                            description = null;
                        }
                    } else {
                        amount = null;
                        description = null;
                        ruc = null;
                    }
                    // Only values found in this message overwrite the state, so answers given in
                    // earlier messages are kept. While the description is awaited, a number in the
                    // answer belongs to the description and does not replace the amount.
                    if (rhConversation) {
                        if (ruc != null) {
                            conversationState.ruc = ruc;
                        }
                        if (amount != null && !conversationState.awaitingDescription) {
                            conversationState.amount = amount;
                        }
                        if (description != null) {
                            conversationState.description = description;
                        }
                        Log.e("AI_RH", "CONVERSACION -> RUC=" + conversationState.ruc + " | MONTO=" + conversationState.amount + " | DESCRIPCION=" + conversationState.description);
                        String currentRuc = (String) conversationState.ruc;
                        // Missing fields are asked for in a fixed order: RUC, then amount, then
                        // description. Each reply names only the first field still missing.
                        if (currentRuc == null || currentRuc.trim().isEmpty()) {
                            reply = "Claro. Para emitir el Recibo por Honorarios necesito el RUC del cliente.";
                            chatAction = null;
                        } else if (conversationState.amount == null) {
                            reply = "Perfecto. Ya tengo el RUC del cliente. ¿Cuál es el importe del Recibo por Honorarios?";
                            chatAction = null;
                        } else {
                            String currentDescription = (String) conversationState.description;
                            if (currentDescription == null || currentDescription.trim().isEmpty()) {
                                // The first time only the description is missing, the bot asks for
                                // it and sets awaitingDescription. The next message then reaches
                                // the else branch, and its amount is not merged.
                                if (!conversationState.awaitingDescription) {
                                    conversationState.awaitingDescription = true;
                                    reply = "Perfecto. Ya tengo el RUC y el importe. ¿Cuál es la descripción del servicio?";
                                    chatAction = null;
                                } else {
                                    // the whole message is taken as the service description
                                    String answer = input.trim();
                                    if (!answer.isEmpty()) {
                                        conversationState.description = answer;
                                    }
                                    reply = "Perfecto. He completado los datos del Recibo por Honorarios. Revisa la información antes de continuar.";
                                    // The receipt waits in AppSession.pendingReceipt, built from
                                    // the merged state. The reply carries a ChatAction keyed
                                    // EMITIR_RH.
                                    RhReceipt rhReceipt = new RhReceipt(3);
                                    rhReceipt.ruc = (String) conversationState.ruc;
                                    rhReceipt.amount = (Double) conversationState.amount;
                                    rhReceipt.description = (String) conversationState.description;
                                    AppSession.getInstance().pendingReceipt = rhReceipt;
                                    Log.e("AI_RH", "RH COMPLETO -> RUC=" + rhReceipt.ruc + " | MONTO=" + rhReceipt.amount + " | DESCRIPCION=" + rhReceipt.description);
                                    chatAction = new ChatAction(1, "Abrir Emitir RH", "EMITIR_RH");
                                    // Clearing every field and both flags ends the flow. The next
                                    // message is treated as a fresh query unless it matches
                                    // EMITIR_RH again.
                                    conversationState.ruc = null;
                                    conversationState.amount = null;
                                    conversationState.description = null;
                                    conversationState.rhStarted = false;
                                    conversationState.awaitingDescription = false;
                                }
                            } else {
                                // Here the description was already captured from this message or
                                // an earlier one, so the receipt is built at once without a
                                // separate question. The steps mirror the branch above.
                                reply = "Perfecto. He completado los datos del Recibo por Honorarios. Revisa la información antes de continuar.";
                                RhReceipt rhReceipt2 = new RhReceipt(3);
                                rhReceipt2.ruc = (String) conversationState.ruc;
                                rhReceipt2.amount = (Double) conversationState.amount;
                                rhReceipt2.description = (String) conversationState.description;
                                AppSession.getInstance().pendingReceipt = rhReceipt2;
                                Log.e("AI_RH", "RH COMPLETO -> RUC=" + rhReceipt2.ruc + " | MONTO=" + rhReceipt2.amount + " | DESCRIPCION=" + rhReceipt2.description);
                                chatAction = new ChatAction(1, "Abrir Emitir RH", "EMITIR_RH");
                                conversationState.ruc = null;
                                conversationState.amount = null;
                                conversationState.description = null;
                                conversationState.rhStarted = false;
                                conversationState.awaitingDescription = false;
                            }
                        }
                    } else {
                        // Outside the flow, a ResponseMatcher hit supplies both the reply and any
                        // action.
                        if (matchResult != null) {
                            reply = matchResult.reply;
                            chatAction = matchResult.action;
                        } else {
                            int screen = UserContext.currentScreen;
                            String lowerCase = input.toLowerCase().trim();
                            // A second try on the lowercased text. Only its reply is used, because
                            // chatAction is set to null below.
                            MatchResult lowerCaseMatch = ResponseMatcher.match(lowerCase);
                            if (lowerCaseMatch == null) {
                                ArrayList<KeywordRule> arrayList = new ArrayList<>();
                                // The current screen's category selects which keyword rules apply.
                                // Categories other than 1, 2 and 4 leave the list empty, and the
                                // default reply follows.
                                int category = CategoryResolver.resolve(screen);
                                if (category != 1) {
                                    if (category != 2) {
                                        if (category == 4) {
                                            arrayList.add(new KeywordRule("El código 13 corresponde al tipo de operación que actualmente muestra MiConta.", new String[]{"13", "codigo 13", "código 13"}));
                                            arrayList.add(new KeywordRule("Puede consultar el ITF seleccionando un período de hasta seis meses.", new String[]{"itf", "movimiento"}));
                                        }
                                    } else {
                                        arrayList.add(new KeywordRule("Para emitir un Recibo por Honorarios complete todos los campos y luego presione Vista Previa antes de emitir.", new String[]{"emitir", "recibo", "rh", "honorario"}));
                                        arrayList.add(new KeywordRule("La retención del 8% depende de las condiciones tributarias vigentes y del importe del recibo.", new String[]{"retencion", "retención", "8%"}));
                                        arrayList.add(new KeywordRule("Puede buscar el cliente por RUC o DNI antes de emitir el recibo.", new String[]{"cliente", "ruc", "dni"}));
                                        arrayList.add(new KeywordRule("El correo del cliente es opcional, pero se recomienda registrarlo.", new String[]{"correo", "email"}));
                                    }
                                } else {
                                    arrayList.add(new KeywordRule("Seleccione un mensaje para visualizar su contenido completo.", new String[]{"mensaje", "buzon"}));
                                    arrayList.add(new KeywordRule("Las notificaciones electrónicas contienen comunicaciones oficiales emitidas por SUNAT.", new String[]{"notificacion", "notificación"}));
                                }
                                // Rules are tried in list order, and the first rule with any
                                // keyword contained in the lowercased text wins. So "quiero emitir
                                // un recibo para mi cliente" gets the emission reply rather than
                                // the client-search one. Matching is plain substring search, so
                                // accented and unaccented spellings are listed separately, and
                                // "13" also matches inside longer numbers.
                                Iterator<KeywordRule> it = arrayList.iterator();
                                boolean found = false;
                                String matchedReply = null;
                                while (it.hasNext()) {
                                    KeywordRule keywordRule = it.next();
                                    String[] strArr = keywordRule.keywords;
                                    int i = 0;
                                    while (true) {
                                        if (i < strArr.length) {
                                            if (lowerCase.contains(strArr[i].toLowerCase())) {
                                                matchedReply = keywordRule.reply;
                                                found = true;
                                                break;
                                            }
                                            i++;
                                        } else {
                                            break;
                                        }
                                    }
                                    if (found) {
                                        break;
                                    }
                                }
                                reply = found ? matchedReply : "Lo siento, todavía no tengo una respuesta para esa consulta.\n\nPróximamente seguiré aprendiendo.";
                            } else {
                                reply = lowerCaseMatch.reply;
                            }
                            chatAction = null;
                        }
                    }
                    // The reply is added as a non-user message, and an action is set on it only
                    // when one was chosen above.
                    ChatMessage chatMessage = new ChatMessage(reply, false);
                    if (chatAction != null) {
                        chatMessage.action = chatAction;
                    }
                    assistant.messages.add(chatMessage);
                    assistant.adapterHolder.getAdapter().notifyItemInserted(assistant.messages.size() - 1);
                    assistant.chatList.scrollToPosition(assistant.messages.size() - 1);
                    // The field is cleared only after a non-empty send, once both messages are in
                    // the list.
                    assistant.inputField.setText("");
                    break;
                }
                break;
        }
    }
}
