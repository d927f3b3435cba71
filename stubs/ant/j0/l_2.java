/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a power meter's pedal smoothness (no events in the stand-in).
 */
package j0;

public interface l_2 {
}
