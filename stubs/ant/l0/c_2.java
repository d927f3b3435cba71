/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Receiver of battery status.
 */
package l0;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface c_2 {
    void d(long timestamp, EnumSet<k0.c_2> flags, long operatingTime, BigDecimal voltage, k0.a_2 status, int resolution,
           int batteries, int batteryId);
}
