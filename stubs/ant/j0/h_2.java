/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a power meter's crank parameters.
 */
package j0;

import java.util.EnumSet;

public interface h_2 {
    void a(long timestamp, EnumSet<k0.c_2> flags, com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc.CrankParameters parameters);
}
