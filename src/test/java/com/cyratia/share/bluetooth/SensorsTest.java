/*
 * Tests Bluetooth sensor code against Robolectric shadows. The sensor scan dialog must find a
 * simulated strap and pass it on, and must report a missing adapter. A bound LE service must
 * connect, discover a heart-rate service and turn notifications into status strings. An HRV sample
 * window must compute the statistics of known intervals. The anonymous dialog and Bluetooth
 * subclasses append each callback as a string to the shared events list, and the assertions
 * compare that list by order or by membership. Permissions are granted before each test, and ANT
 * devices are cleared after each one.
 */
package com.cyratia.share.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;
import com.cyratia.share1.ant.SampleWindow;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import app.bluetooth.scan.CharacteristicNames;
import app.bluetooth.scan.SensorScanDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
    /**
     * This address is used both for the simulated strap's found event and for its GATT connection.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects one string per callback; each test starts with an empty list because JUnit creates
     * a new instance for every test.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void grant() {
        // Scan, connect and fine location are granted before each test so the scanning and
        // connecting code passes its permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void noAntDevices() {
        // Clears the ANT devices held on the static AsyncScanController so no test sees those of
        // another.
        AsyncScanController.removeDevices();
    }

    static void idle() {
        // Runs the tasks that are due on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    BluetoothAdapter adapter() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Marks the shadow adapter enabled each time before it is handed out.
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The host's simulated heart-rate strap. */
    BluetoothDevice strap() {
        // The strap is named so that the found event reads "HR Strap".
        BluetoothDevice device = adapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("HR Strap");
        return device;
    }

    SensorScanDialog scanDialog(FragmentActivity activity) {
        // Records the dialog's callbacks as strings; the filter callback records nothing.
        return new SensorScanDialog(activity) {
            public void onDeviceSelected(String name, String address) {
                events.add("selected " + name + " " + address);
            }

            public void onConnect(String code, boolean autoConnect) {
                events.add("connect " + code + " " + autoConnect);
            }

            public void onDeviceFound(String name, String address, String code) {
                events.add("found " + name + " " + address + " " + code);
            }

            public void onFilterSelected(String filter) {
            }

            public void showMessage(String message) {
                events.add("message " + message);
            }
        };
    }

    @Test
    public void scanFindsTheStrapAndConnectHandsItOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BluetoothDevice strap = strap();
        SensorScanDialog dialog = scanDialog(activity);
        // The "all" filter is the code that the connect and found events carry.
        dialog.setSensorFilter("all");
        dialog.showDialog();
        idle();
        // the strap advertises in range
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new ScanResult(strap, null, -60, 0));
        Button scan = findButton(activity, "Scan");
        scan.performClick();
        idle();
        // The Scan button reads Stop while a scan is running.
        assertEquals("Stop", scan.getText().toString());
        Button connect = findButton(activity, "Connect");
        connect.performClick();
        idle();
        // Connect first reports its filter with autoConnect false, then the found strap follows.
        // No selected event occurs.
        assertEquals(List.of("connect all false", "found HR Strap " + ADDRESS + " all"), events);
    }

    static Button findButton(FragmentActivity activity, String text) {
        // Searches the root view of every window, so buttons in the dialog's window are found as
        // well as the activity's. The first button whose text matches exactly is returned;
        // otherwise an AssertionError is thrown.
        for (android.view.View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            List<Button> buttons = new ArrayList<>();
            com.cyratia.stracks.MainMenuTest.all(root, Button.class, buttons);
            for (Button b : buttons) if (b.getText().toString().equals(text)) return b;
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void withoutAnAdapterTheDialogSaysSo() {
        // With Bluetooth unsupported, the dialog gives its message at once, before any looper
        // idling. The assertion matches that text exactly.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        scanDialog(activity).showDialog();
        assertEquals(List.of("message BT Adapter not inialized."), events);
    }

    @Test
    public void connectingDiscoversTheStrapAndItsHeartRateArrives() throws Exception {
        BluetoothDevice strap = strap();
        // the service as the system binds it
        Intent intent = new Intent(app, Bluetooth.HrateLeService.class);
        BluetoothLeService service = Robolectric.buildService(Bluetooth.HrateLeService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, Bluetooth.HrateLeService.class), service.onBind(intent));

        Bluetooth bluetooth = new Bluetooth(app, "hrt") {
            @Override
            public void onDataReceived(String name, String address, String status, String data) {
                events.add(status);
            }

            @Override
            public void onServicesChanged(String[] values) {
                if (values != null) events.add(String.join(" ", values));
            }

            @Override
            public void onStatus(String status) {
                events.add("status " + status);
            }

            @Override
            public void log(String s) {
            }
        };
        // setAddress receives this characteristic name here; the connection itself is made by
        // address below.
        bluetooth.setAddress("Heart Rate Measurement");
        bluetooth.registerReceivers();
        bluetooth.connect(ADDRESS);
        // Polls up to 100 times, advancing the looper by 50 ms and sleeping 20 ms each round,
        // until the service has opened its GATT client.
        for (int i = 0; i < 100 && service.bluetoothGatt == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        BluetoothGatt gatt = service.bluetoothGatt;
        // Builds a primary service holding one notifying measurement characteristic with a client
        // configuration descriptor, and offers it to discovery on the shadow GATT.
        BluetoothGattService hr = new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                UUID.fromString(CharacteristicNames.HEART_RATE_MEASUREMENT),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        measurement.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString(BluetoothLeService.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
        hr.addCharacteristic(measurement);
        shadowOf(gatt).addDiscoverableService(hr);
        ((ShadowBluetoothDevice) shadowOf(strap)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        // After the simulated connection and discovery, both "connected" and "available" must
        // appear among the status strings.
        idle();
        assertTrue(events.toString(), events.contains("connected"));
        assertTrue(events.toString(), events.contains("available"));

        // A flags byte of 0 followed by 72 must reach onDataReceived as "hrt 72".
        measurement.setValue(new byte[]{0, 72});
        // Calls the registered GATT callback directly, as an incoming notification would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
        idle();
        assertTrue(events.toString(), events.contains("hrt 72"));

        // A thermometer's 21.5 °C: mantissa 215, exponent -1.
        BluetoothGattCharacteristic temperature = new BluetoothGattCharacteristic(
                UUID.fromString(CharacteristicNames.TEMPERATURE_MEASUREMENT),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // A flags byte, then the mantissa 215 in three little-endian bytes, then the exponent byte
        // 0xFF, which is -1. The resulting 21.5 is reported as "tmp 2150", a hundredfold.
        temperature.setValue(new byte[]{0, (byte) 215, 0, 0, (byte) 0xFF});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, temperature);
        idle();
        assertTrue(events.toString(), events.contains("tmp 2150"));

        // A connection that fails lets its client go.
        ((ShadowBluetoothDevice) shadowOf(strap)).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE,
                BluetoothProfile.STATE_DISCONNECTED);
        idle();
        // After the failed disconnect, the GATT client has been closed.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void hrvWindowGivesTheStatisticsOfKnownIntervals() {
        // Five intervals, whose sum is 800+850+830+900+850 = 4230.
        SampleWindow window = new SampleWindow(500, 2000, 5);
        for (int rr : new int[]{800, 850, 830, 900, 850}) window.addSample(rr);
        assertEquals(4230, window.getSum(), 0);
        // The mean is 846, and the squared deviations 2116, 16, 256, 2916 and 16 sum to 5320.
        // 5320/4 = 1330 gives 36.47, so the divisor is the count minus one.
        assertEquals(36.47, window.getStdDeviation(), 0.01);    // SDNN
        assertEquals(75.0, window.getJumpPercent(), 0.01);      // 3 of 4 steps are 50 ms or more
        assertEquals(45.39, window.getRms(), 0.01);            // sqrt((2500+400+4900+2500)/5)
        window.addSample(1500);                                // an outlier is dropped
        assertEquals(5, window.getCount());
        // The 1500 is counted as an outlier instead of a sample, so the count stays at five.
        assertEquals(1, window.getOutlierCount());

        // An interval past the histogram's range is held and summed, and leaves again.
        SampleWindow wide = new SampleWindow(500, 2000, 5);
        // 2400 is kept even though it lies beyond the upper bound given to the constructor.
        wide.addSample(2400);
        assertEquals(2400, wide.removeOldest());
        // removeOldest returns the interval it removes and leaves the window empty.
        assertEquals(0, wide.getCount());
    }
}
