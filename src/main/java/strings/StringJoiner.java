package strings;

public class StringJoiner {
    /**
     * The text followed by the separator, ready for the next part.
     */
    public static String join(String text, String separator) {
        return text + separator;
    }
}
