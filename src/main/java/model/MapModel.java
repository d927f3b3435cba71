package model;

/**
 * Type of an unread field of the main screen.
 */
public class MapModel {
}
