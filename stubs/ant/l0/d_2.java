/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of manufacturer identification (no events in the stand-in).
 */
package l0;

public interface d_2 {
}
