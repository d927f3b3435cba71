package pages;

/**
 * The main screen's colour theme.
 */
public class ThemePage {
    /** Background, text, accent and grid colours of the default theme. */
    public static final int[] DEFAULT_COLORS = {0xff000000, 0xffffffff, 0xff0077cc, 0xff888888};
}
