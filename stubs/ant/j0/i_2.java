/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a power meter's instantaneous cadence.
 */
package j0;

import java.util.EnumSet;

public interface i_2 {
    void a(long timestamp, EnumSet<k0.c_2> flags, com.dsi.ant.plugins.antplus.pcc.j_2 source, int cadence);
}
