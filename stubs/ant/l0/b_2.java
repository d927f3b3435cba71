/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of bike speed/cadence scan results.
 */
package l0;

public interface b_2 {
    void c(a_2 result);

    void a(k0.d_2 stopped);
}
