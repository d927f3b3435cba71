/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a power meter's crank cadence.
 */
package j0;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface d_2 {
    void c(long timestamp, EnumSet<k0.c_2> flags, com.dsi.ant.plugins.antplus.pcc.j_2 source, BigDecimal period);
}
