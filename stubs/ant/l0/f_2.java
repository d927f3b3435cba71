/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a request's result.
 */
package l0;

public interface f_2 {
    void b(k0.e_2 result);
}
