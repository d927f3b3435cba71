/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a cadence sensor's cadence.
 */
package j0;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface a_2 {
    void a(long timestamp, EnumSet<k0.c_2> flags, BigDecimal cadence);
}
