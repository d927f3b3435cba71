/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Common part of the legacy sensor profiles (heart rate, cadence).
 */
package l0;

import java.util.ArrayList;
import java.util.EnumSet;

public abstract class h_2 extends com.dsi.ant.plugins.antplus.pccbase.e_2 {
    public interface a_2 {
        void b(long timestamp, EnumSet<k0.c_2> flags, long operatingTime);
    }

    public interface b_2 {
        void a(long timestamp, EnumSet<k0.c_2> flags, int manufacturer, int serial);
    }

    public interface c_2 {
        void b(long timestamp, EnumSet<k0.c_2> flags, int hardware, int software, int model);
    }

    protected final ArrayList<a_2> operatingTimeReceivers = new ArrayList<>();

    protected h_2(int deviceNumber, String name) {
        super(deviceNumber, name);
    }

    public void C(a_2 receiver) {
        operatingTimeReceivers.add(receiver);
    }

    public void D(b_2 receiver) {
    }

    public void E(c_2 receiver) {
    }
}
