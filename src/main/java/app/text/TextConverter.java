package app.text;

/**
 * Text handed to dialogs as it is given.
 */
public class TextConverter {
    public static CharSequence convert(String text) {
        return new StringBuilder(text);
    }
}
