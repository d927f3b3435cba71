package text;

public class TextUtil {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** The "@"-joined list without the entries equal to item; other entries stay whole. */
    public static String removeItem(String list, String item) {
        String s = ("@" + list + "@").replace("@" + item + "@", "@");
        return s.length() > 1 ? s.substring(1, s.length() - 1) : "";
    }
}
