/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Flags of a received data event.
 */
package k0;

public enum c_2 {
    UNRECOGNIZED
}
