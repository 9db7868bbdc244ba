package unnamed;

/**
 * The chat's own rules, tried before the per-screen help: a request to emit a receipt starts the
 * receipt conversation (EMITIR_RH), and a mention of the ITF or of the mailbox answers with the
 * action that opens that screen. Case is ignored; null when no rule applies.
 */
public final class ResponseMatcher {

    public static MatchResult match(String text) {
        String t = text.toLowerCase();
        if ((t.contains("emitir") || t.contains("emite") || t.contains("emíte") || t.contains("genera"))
                && (t.contains("recibo") || t.contains("rh") || t.contains("honorario"))) {
            // The receipt conversation writes its own replies, so none is given here.
            return new MatchResult("EMITIR_RH", null, null);
        }
        if (t.contains("itf")) {
            return new MatchResult("ITF", "Puede revisar los movimientos afectos al ITF en la consulta de ITF.",
                    new ChatAction(1, "Abrir ITF", "ITF"));
        }
        if (t.contains("buzón") || t.contains("buzon")) {
            return new MatchResult("BUZON", "Las notificaciones y mensajes de SUNAT están en su Buzón Electrónico.",
                    new ChatAction(1, "Abrir Buzón", "BUZON"));
        }
        return null;
    }
}
