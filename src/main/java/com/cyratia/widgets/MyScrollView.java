package com.cyratia.widgets;

/**
 * Type of an unread field of the main screen.
 */
public class MyScrollView {
}
