package unnamed;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * The day and month prefix followed by the year, e.g. "01/01/" and 2025 give "01/01/2025".
     */
    public static String buildDate(int year, String prefix) {
        return prefix + year;
    }
}
