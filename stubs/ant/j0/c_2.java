/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of a power meter's auto zero status.
 */
package j0;

import java.util.EnumSet;

public interface c_2 {
    void e(long timestamp, EnumSet<k0.c_2> flags, com.dsi.ant.plugins.antplus.pcc.e_2 status);
}
