package util;

/**
 * Only selects a constructor overload; never created.
 */
public class Marker {
}
