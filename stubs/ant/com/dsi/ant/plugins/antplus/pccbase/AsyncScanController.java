/*
 * Stand-in for the ANT+ plug-in library (the ANT+ plugin service's client API), under the names
 * the app uses. Scans for sensors of one kind. The stand-in finds only the
 * devices added with addDevice (none: no ANT hardware), also while a scan runs; a result and a
 * connection are delivered on the main looper, as the plug-in service does.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import android.os.Handler;
import android.os.Looper;
import com.dsi.ant.plugins.antplus.pcc.BikeSpdCadAsyncScanResultDeviceInfo;
import com.dsi.ant.plugins.antplus.pcc.IBikeSpdCadAsyncScanResultReceiver;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

import java.util.ArrayList;

public class AsyncScanController<T extends AntPluginPcc> {
    public static final int ENVIRONMENT = 0;
    public static final int HEART_RATE = 1;
    public static final int BIKE_POWER = 2;
    public static final int BIKE_CADENCE = 3;

    public static class AsyncScanResultDeviceInfo {
        final int number;
        final String name;
        boolean connected = false;

        AsyncScanResultDeviceInfo(int number, String name) {
            this.number = number;
            this.name = name;
        }

        public int getAntDeviceNumber() {
            return number;
        }

        public String getDeviceDisplayName() {
            return name;
        }

        public boolean isAlreadyConnected() {
            return connected;
        }
    }

    public interface IAsyncScanResultReceiver {
        void onSearchStopped(RequestAccessResult stopped);

        void onSearchResult(AsyncScanResultDeviceInfo info);
    }

    /** A stand-in sensor: its kind, its number and its connection object. */
    static class Device {
        final int kind;
        final AntPluginPcc pcc;
        final AsyncScanResultDeviceInfo info;

        Device(int kind, AntPluginPcc pcc) {
            this.kind = kind;
            this.pcc = pcc;
            this.info = new AsyncScanResultDeviceInfo(pcc.getAntDeviceNumber(), pcc.getDeviceName());
        }
    }

    static final ArrayList<Device> devices = new ArrayList<>();
    /** The scans that run, which see a sensor that comes into reach. */
    static final ArrayList<AsyncScanController<?>> scans = new ArrayList<>();

    /** Makes a sensor of a kind findable; its connection object is returned to feed it values. */
    public static <P extends AntPluginPcc> P addDevice(int kind, P pcc) {
        Device device = new Device(kind, pcc);
        synchronized (devices) {
            devices.add(device);
            for (AsyncScanController<?> scan : scans) if (scan.kind == kind) scan.report(device);
        }
        return pcc;
    }

    public static void removeDevices() {
        synchronized (devices) {
            devices.clear();
            scans.clear();
        }
    }

    final int kind;
    final Object receiver;
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean closed = false;

    /** Starts the scan; receiver is an IAsyncScanResultReceiver or, for cadence, an IBikeSpdCadAsyncScanResultReceiver. */
    protected AsyncScanController(int kind, final Object receiver) {
        this.kind = kind;
        this.receiver = receiver;
        synchronized (devices) {
            scans.add(this);
            for (Device d : devices) if (d.kind == kind) report(d);
        }
    }

    void report(final Device d) {
        handler.post(new Runnable() {
            public void run() {
                if (closed) return;
                if (kind == BIKE_CADENCE) ((IBikeSpdCadAsyncScanResultReceiver) receiver).onSearchResult(new BikeSpdCadAsyncScanResultDeviceInfo(d.info));
                else ((IAsyncScanResultReceiver) receiver).onSearchResult(d.info);
            }
        });
    }

    /** Closes the scan; its receiver is told at once that the search stopped, cancelled by the user. */
    public void closeScanController() {
        closed = true;
        synchronized (devices) {
            scans.remove(this);
        }
        if (kind == BIKE_CADENCE) ((IBikeSpdCadAsyncScanResultReceiver) receiver).onSearchStopped(RequestAccessResult.USER_CANCELLED);
        else ((IAsyncScanResultReceiver) receiver).onSearchStopped(RequestAccessResult.USER_CANCELLED);
    }

    /** Connects to a found sensor; the result goes to access, later state changes to state. */
    @SuppressWarnings("unchecked")
    public Object requestDeviceAccess(final AsyncScanResultDeviceInfo info, final AntPluginPcc.IPluginAccessResultReceiver<T> access, AntPluginPcc.IDeviceStateChangeReceiver state) {
        Device device = null;
        synchronized (devices) {
            for (Device d : devices) if (d.kind == kind && d.info == info) device = d;
        }
        final T pcc = device == null ? null : (T) device.pcc;
        if (pcc != null) {
            pcc.stateReceiver = state;
            info.connected = true;
        }
        handler.post(new Runnable() {
            public void run() {
                access.onResultReceived(pcc, pcc == null ? RequestAccessResult.DEVICE_ALREADY_IN_USE : RequestAccessResult.SUCCESS, DeviceState.TRACKING);
            }
        });
        return null;
    }
}
