package unnamed;

/** Static helpers. */
public final class CategoryResolver {

    /** The HTTP status appended to the message prefix. */
    public static String concat(int code, String prefix) {
        return prefix + code;
    }

    /**
     * The chat's help category for a screen (UserContext.currentScreen): activity_EmitirRH 3 gives
     * the receipt rules 2, ITF 5 the ITF rules 4; any other screen has none (0).
     */
    public static int resolve(int screen) {
        switch (screen) {
            case 3:
                return 2;
            case 5:
                return 4;
            default:
                return 0;
        }
    }
}
