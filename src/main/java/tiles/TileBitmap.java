package tiles;

/**
 * Type of an unread field of the main screen.
 */
public class TileBitmap {
}
