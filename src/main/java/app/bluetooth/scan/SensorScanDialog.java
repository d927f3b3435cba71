/*
 * Shows a dialog for scanning nearby Bluetooth LE sensors and runs the scan from it. A subclass
 * implements the five abstract hooks and calls the setters and applyLanguage before showDialog.
 * showDialog reads those fields to pick the title and labels, builds the view tree, and wires
 * buttons and listeners to helper objects that hold a reference back to this instance. startScan
 * and stopScan switch between the stacked views and start or stop the LE scan with the shared
 * callback. They share one Handler: startScan posts delayed tasks at 1 s and 10 s, and stopScan
 * clears every pending task on it.
 */
package app.bluetooth.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialogFragment;

import java.util.ArrayList;
import java.util.UUID;

public abstract class SensorScanDialog {

    /**
     * Full 128-bit UUID strings, one per service type the scan filter can match; startScan parses
     * the ones it needs with UUID.fromString on every scan.
     */
    static String heartRateServiceUuid = "0000180d-0000-1000-8000-00805f9b34fb";
    static String cyclingPowerServiceUuid = "00001818-0000-1000-8000-00805f9b34fb";
    static String cscServiceUuid = "00001816-0000-1000-8000-00805f9b34fb";
    static String environmentalServiceUuid = "0000181a-0000-1000-8000-00805f9b34fb";
    static String fitnessMachineServiceUuid = "00001826-0000-1000-8000-00805f9b34fb";

    /**
     * Scales by densityDpi/160 and adds 0.5 so the int cast rounds to nearest, e.g. 200 dp at 480
     * dpi gives 3 * 200 + 0.5 = 600.5, so 600 px, and 75 dp at 420 dpi gives 196.875 + 0.5, so 197
     * px.
     */
    int dpToPx(float dp) {
        return (int) (activity.getResources().getDisplayMetrics().densityDpi / 160f * dp + 0.5);
    }

    /**
     * These setters only store values; showDialog reads them while building the dialog, so a
     * change made after showDialog does not reach a dialog already on screen.
     */
    public void setAutoConnect(boolean autoConnect){
        this.autoConnect = autoConnect;
    }

    public void setDeviceInfo(String deviceInfo){
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceName(String deviceName){
        this.deviceName = deviceName;
    }

    /**
     * showDialog only colours the device header for 0, 1 and 2; any other value leaves the text
     * views' default colour.
     */
    public void setSignalLevel(int signalLevel){
        this.signalLevel =signalLevel;
    }

    public void setFilterChecked(boolean filterChecked){
        this.filterChecked = filterChecked;
    }

    public void setReconnect(boolean reconnect){
        this.reconnect = reconnect;
    }

    /**
     * Concrete subclasses must implement all five hooks; in this class only showMessage is called,
     * from showDialog when the system returns no adapter.
     */
    public abstract void onDeviceSelected(String name, String address);

    public abstract void onConnect(String address, boolean selected);

    public abstract void onDeviceFound(String name, String address, String serviceUuids);

    public abstract void onFilterSelected(String filter);

    public abstract void showMessage(String message);

    /**
     * Only the exact string "Deutsch" swaps the labels; any other value leaves the current strings
     * untouched rather than restoring English, and a null argument throws. It must run before
     * showDialog, which reads the labels once.
     */
    public void applyLanguage(String language){
        if (language.equals("Deutsch")){
            scanningMessage = "Suche nach Sensoren  ...";
            noDevicesMessage = "Keine Sensoren gefunden.";
            deviceListTitle = "BT Sensoren";
            heartRateLabel = "Herzfrequenz";
            powerLabel = "Leistung";
            cadenceLabel = "Trittfrequenz";
            temperatureLabel = "Temperatur";
            connectLabel = "Verbinden";
            disconnectLabel = "Trennen";
        }
    }

    public void setShowAutoConnect(boolean showAutoConnect){
        this.showAutoConnect = showAutoConnect;
    }

    public void setShowFilter(boolean showFilter){
        this.showFilter = showFilter;
    }

    public void setActionIconId(int actionIconId){
        this.actionIconId = actionIconId;
    }

    public void setActionTitleId(int actionTitleId){
        this.actionTitleId = actionTitleId;
    }

    /**
     * Expected codes are "all", "hrt", "pwr", "cad", "tmp" and "fit"; both the title label in
     * showDialog and the scan filters in startScan are chosen by exact string match on this value.
     */
    public void setSensorFilter(String sensor ){
        this.sensorFilter = sensor;
     }

    /**
     * activity comes from the constructor, while dialog and every view field are created by
     * showDialog, so startScan and stopScan must only run after a successful showDialog.
     */
    FragmentActivity activity;
    CustomDialogFragment dialog;
    ProgressBar progressBar;
    TextView scanningText;
    TextView timerText;
    TextView noDevicesText;
    TextView titleText;
    TextView subtitleText;
    CheckBox autoConnectBox;
    CheckBox filterBox;
    LinearLayout deviceList;
    ScrollView scrollView;
    /**
     * Holds the timer tasks posted by startScan; stopScan removes all of them at once.
     */
    Handler handler;
    ScanCallback scanCallback;
    Runnable countdownTask;
    BluetoothLeScanner leScanner;
    BluetoothAdapter bluetoothAdapter;
    ArrayList<BluetoothDevice> devices;

    int actionIconId = 0;
    int actionTitleId = 0;
    String sensorFilter = "all";
    String deviceName = "";
    String deviceInfo = "";
    /**
     * Stays "" until showDialog maps sensorFilter to a label, and an unknown filter code keeps
     * whatever label the previous call set.
     */
    String filterLabel = "";
    boolean autoConnect = false;
    boolean showAutoConnect = false;
    boolean filterChecked = false;
    boolean showFilter = false;
    boolean reconnect = false;
    int signalLevel = 0;

    String scanningMessage = "Scanning for sensors  ...";
    String noDevicesMessage = "No devices detected.";
    String deviceListTitle = "BT Devices";
    String heartRateLabel = "Heartrate";
    String powerLabel = "Power";
    String cadenceLabel = "Cadence";
    String temperatureLabel = "Temperature";
    String connectLabel = "Connect";
    String disconnectLabel = "Disconnect";


    /**
     * Handler() with no Looper argument binds to the constructing thread's Looper, so this must be
     * created on a thread that has one, normally the UI thread.
     */
    public SensorScanDialog(FragmentActivity activity) {
        this.activity = activity;
        sensorFilter = "all";
        handler = new Handler();
        devices = new ArrayList<BluetoothDevice>();
    }

    /**
     * Returns without showing anything when there is no adapter or Bluetooth is off, so the caller
     * has to invoke it again once Bluetooth is enabled.
     */
    public void showDialog() {
        bluetoothAdapter = ((BluetoothManager)activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Gives each dialog a fresh device list so results from an earlier dialog do not carry
        // over.
        devices = new ArrayList<BluetoothDevice>();
        if (bluetoothAdapter == null) {
            showMessage("BT Adapter not inialized.");
        }
        else if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivity(enableBtIntent);
        }
        else {
            dialog = new CustomDialogFragment(activity);
            // With cancelable false, back press and outside taps do not close the dialog, leaving
            // the buttons as the way out.
            dialog.setCancelable(false);

            // Each code sets the label independently, e.g. "pwr" yields powerLabel, which becomes
            // the title and also appears in the filter checkbox text.
            if (sensorFilter.equals("all")) {filterLabel = deviceListTitle;}
            if (sensorFilter.equals("hrt")) {filterLabel = heartRateLabel;}
            if (sensorFilter.equals("pwr")) {filterLabel = powerLabel;}
            if (sensorFilter.equals("cad")) {filterLabel = cadenceLabel;}
            if (sensorFilter.equals("tmp")) {filterLabel = temperatureLabel;}
            if (sensorFilter.equals("fit")) {filterLabel = "Fitness Machine";}

            dialog.setTitle(filterLabel);

            // The icon and its listener (index 0) are added only when a nonzero icon id was set.
            if (actionIconId != 0) {
                dialog.setIconPadding(actionTitleId);
                dialog.setLeftIcon(actionIconId, new ScanDialogButtonListener(this, 0));
            }

            // The scroll list, timer text, progress container and two message texts are all
            // children of this RelativeLayout without positioning rules, so they overlap;
            // startScan and stopScan switch visibility to choose which one shows.
            RelativeLayout relativeLayout = new RelativeLayout(activity);
            relativeLayout.setGravity(Gravity.CENTER);

            scrollView = new ScrollView(activity);

            deviceList = new LinearLayout(activity);
            deviceList.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(deviceList);
            relativeLayout.addView(scrollView);
            // getLayoutParams() only returns params after the view has a parent, so sizes are set
            // after each addView call.
            scrollView.getLayoutParams().height = dpToPx(200);

            timerText = dialog.createTextView();
            timerText.setGravity(Gravity.CENTER);
            timerText.setTextSize(20f);
            timerText.setTextColor(0xffaaaaaa);
            timerText.setText("");
            timerText.setVisibility(View.GONE);
            relativeLayout.addView(timerText);
            timerText.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            timerText.getLayoutParams().height = dpToPx(200);
            timerText.setVisibility(View.GONE);

            progressBar = new ProgressBar(activity);
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(progressBar);
            progressBar.getLayoutParams().width = dpToPx(75);
            progressBar.getLayoutParams().height = dpToPx(75);
            progressBar.setVisibility(View.GONE);
            relativeLayout.addView(linearLayout);
            linearLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayout.getLayoutParams().height = dpToPx(200);

            scanningText = dialog.createTextView();
            scanningText.setPadding(20, 25, 25, 25);
            scanningText.setTextSize(19f);
            scanningText.setTextColor(Color.BLACK);
            scanningText.setText(scanningMessage);
            scanningText.setVisibility(View.GONE);

            noDevicesText = dialog.createTextView();
            noDevicesText.setPadding(20, 25, 25, 25);
            noDevicesText.setTextSize(19f);
            noDevicesText.setTextColor(Color.RED);
            noDevicesText.setText(noDevicesMessage);
            noDevicesText.setVisibility(View.GONE);

            relativeLayout.addView(scanningText);
            relativeLayout.addView(noDevicesText);

            LinearLayout linearLayout2 = new LinearLayout(activity);
            linearLayout2.setOrientation(LinearLayout.VERTICAL);
            linearLayout2.setPadding(5, 5, 5, 10);

            titleText = dialog.createTextView();
            titleText.setText(deviceName);
            titleText.setSingleLine(true);
            titleText.setTextSize(19);
            titleText.setPadding(20, 10, 0, 0);

            subtitleText = dialog.createTextView();
            subtitleText.setText(deviceInfo);
            subtitleText.setTextSize(18);
            subtitleText.setSingleLine(true);
            subtitleText.setPadding(20, 0, 0, 20);

            // Header colour reflects signalLevel: 2 green, 1 dark grey, 0 light grey.
            if (signalLevel == 2) {
                titleText.setTextColor(0xff008030);
                subtitleText.setTextColor(0xff008030);
                noDevicesText.setText(noDevicesMessage);
            }
            else if (signalLevel == 1) {
                titleText.setTextColor(0xff555555);
                subtitleText.setTextColor(0xff555555);
                noDevicesText.setText(noDevicesMessage);
            }
            else if (signalLevel == 0) {
                titleText.setTextColor(0xffbbbbbb);
                subtitleText.setTextColor(0xffbbbbbb);
                noDevicesText.setText(noDevicesMessage);
            }

            // The connected-device header with its separator appears only when deviceInfo is
            // non-empty; otherwise deviceName is still used for the left button text.
            if (!deviceInfo.equals("")) {
                linearLayout2.addView(titleText);
                linearLayout2.addView(subtitleText);
                View separator1 = new View(activity);
                separator1.setBackgroundColor(0xff888888);
                linearLayout2.addView(separator1);
                separator1.getLayoutParams().height = 2;
            }

            autoConnectBox = new CheckBox(activity);
            autoConnectBox.setTextSize(18);
            autoConnectBox.setTextColor(0xff333333);
            autoConnectBox.setText("  Auto Connect");
            autoConnectBox.setChecked(autoConnect);

            filterBox = new CheckBox(activity);
            filterBox.setTextSize(18);
            filterBox.setTextColor(0xff333333);
            filterBox.setText("  Filter  (" + filterLabel + ")");
            filterBox.setChecked(filterChecked);

            linearLayout2.addView(relativeLayout);

            // One separator goes above the option checkboxes whenever at least one of them is
            // shown.
            if (showFilter || showAutoConnect) {
                View separator2 = new View(activity);
                separator2.setBackgroundColor(0xffc0c0c0);
                linearLayout2.addView(separator2);
                separator2.getLayoutParams().height = 2;
                ((LinearLayout.LayoutParams) separator2.getLayoutParams()).bottomMargin = 5;
            }

            if (showAutoConnect) {
                linearLayout2.addView(autoConnectBox);
                ((LinearLayout.LayoutParams) autoConnectBox.getLayoutParams()).topMargin = 5;
            }

            if (showFilter) {
                linearLayout2.addView(filterBox);
                ((LinearLayout.LayoutParams) filterBox.getLayoutParams()).topMargin = 5;
            }

            dialog.setContentView(linearLayout2);

            // A single callback instance is kept in a field because stopScan must pass the same
            // object that startScan registered.
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            scanCallback = new LeScanCallbackImpl(this);
            // The integer given to each ScanDialogButtonListener tells the three actions apart: 0
            // icon, 1 right button, 2 left button.
            dialog.setRightButton("Scan", new ScanDialogButtonListener(this, 1));
            // An empty deviceName shows "Done"; otherwise the localized disconnect label.
            String 	leftText = deviceName.equals("") ? "Done" :  disconnectLabel ;
            dialog.setLeftButton(leftText, new ScanDialogButtonListener(this, 2));
            dialog.setOnCancelListener(new ScanCancelListener(this));
            dialog.setOnShowListener(new AutoScanShowListener(this));
            dialog.show();
        }
    }

    /**
     * Resets the list, shows the scanning views, starts the LE scan and schedules the timer tasks;
     * it relies on the views, dialog and leScanner that showDialog created.
     */
    void startScan() {
        countdownTask = new ScanTimerTask(this, 0);
        scanningText.setVisibility(View.VISIBLE);
        noDevicesText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        devices.clear();
        deviceList.removeAllViews();
        ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
        // One builder is reused, and each setServiceUuid replaces the previous UUID before build,
        // so every filter matches one service; "all" yields five filters, "hrt" one, and an
        // unknown code none.
        ScanFilter.Builder builder = new ScanFilter.Builder();
        if (sensorFilter.equals("hrt") || sensorFilter.equals("all")) {
            builder.setServiceUuid(new ParcelUuid(UUID.fromString(heartRateServiceUuid)));
            filters.add(builder.build());
        }
        if (sensorFilter.equals("pwr") || sensorFilter.equals("all")) {
            builder.setServiceUuid(new ParcelUuid(UUID.fromString(cyclingPowerServiceUuid)));
            filters.add(builder.build());
        }
        if (sensorFilter.equals("cad") || sensorFilter.equals("all")) {
            builder.setServiceUuid(new ParcelUuid(UUID.fromString(cscServiceUuid)));
            filters.add(builder.build());
        }
        if (sensorFilter.equals("tmp") || sensorFilter.equals("all")) {
            builder.setServiceUuid(new ParcelUuid(UUID.fromString(environmentalServiceUuid)));
            filters.add(builder.build());
        }
        if (sensorFilter.equals("fit") || sensorFilter.equals("all")) {
            builder.setServiceUuid(new ParcelUuid(UUID.fromString(fitnessMachineServiceUuid)));
            filters.add(builder.build());
        }

        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        ScanSettings settings = settingsBuilder.build();

        // The filters and low-latency settings are used only when the filter box is checked;
        // unchecked, the scan starts with the default settings and no filter.
        if (filterBox.isChecked()) {
            leScanner.startScan(filters, settings, scanCallback);
        }
        else  {
            leScanner.startScan(scanCallback);
        }

        progressBar.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        // The countdown text starts at "10" to match the second task posted 10000 ms later; the
        // first task is posted after 1000 ms.
        timerText.setText("10");
        Button rightButton = dialog.getRightButton();
        rightButton.setText("Stop");
        rightButton.setTextColor(0xffff0000);
        handler.postDelayed(new ScanTimerTask(this, 1), 10000);
        handler.postDelayed(countdownTask, 1000);
    }

    void stopScan() {
        Button rightButton = dialog.getRightButton();
        rightButton.setText("Scan");
        rightButton.setTextColor(0xff000000);
        // A null token removes every pending callback and message on this handler, cancelling both
        // timer tasks.
        handler.removeCallbacksAndMessages(null);
        leScanner.stopScan(scanCallback);
        progressBar.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        // "No devices" replaces the scanning text only when the list is still empty at stop time;
        // otherwise the scanning text stays visible.
        if (devices.size() == 0) {
            scanningText.setVisibility(View.GONE);
            noDevicesText.setVisibility(View.VISIBLE);
        }
    }

}
