/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. State of a sensor connection.
 */
package k0;

public enum b_2 {
    DEAD, CLOSED, SEARCHING, TRACKING, PROCESSING_REQUEST, UNRECOGNIZED
}
