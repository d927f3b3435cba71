package pages;

/**
 * Type of an unread field of the main screen.
 */
public class PageAdapter {
}
