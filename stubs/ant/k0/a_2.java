/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Battery status of a sensor.
 */
package k0;

public enum a_2 {
    NEW, GOOD, OK, LOW, CRITICAL, INVALID, UNRECOGNIZED
}
