package unnamed;

/**
 * The screen the assistant is on, set by each screen after it attaches its Assistant: principal 1,
 * activity_EmitirRH 3, ITF 5, contribuciones 9, detalle de contribución 10. The chat picks its
 * per-screen help rules from it (CategoryResolver.resolve).
 */
public final class UserContext {
    public static int currentScreen;
}
