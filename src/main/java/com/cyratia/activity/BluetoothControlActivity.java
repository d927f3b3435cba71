/*
 * Shows one Bluetooth LE device, connects to it through BluetoothLeService and lists its GATT
 * services and characteristics in an expandable list. onCreate reads the device name and address
 * from the intent, wires the views, registers a receiver for four action strings and binds the
 * service; once bound, the service is asked to connect. The receiver then drives the screen: it
 * updates the connection flag and labels, fills the list when services are discovered, and shows
 * incoming data. Clicking a characteristic subscribes to its notifications, using a per-service
 * characteristic list kept in step with the list's groups and children.
 */
package com.cyratia.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.bluetooth.scan.CharacteristicNames;
import app.bluetooth.scan.GattServiceNames;
import app.dialog.CustomDialogFragment;

import com.cyratia.share.bluetooth.BluetoothLeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoothControlActivity extends FragmentActivity {


    private String deviceName;
    private String deviceAddress;
    /**
     * Stays null until the binding completes, and again after the service goes away; the connect
     * button checks it before use.
     */
    private BluetoothLeService bluetoothService;
    /**
     * The single characteristic whose notifications are currently on, or null;
     * toggleCharacteristicNotification keeps it up to date.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    private ExpandableListView servicesList;
    private TextView connectionStatusView;
    private Button connectButton;
    private TextView dataView;

    /**
     * Set only by the receiver from connection broadcasts, so the connect button's action follows
     * what the service last reported.
     */
    private boolean connected;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected( ComponentName componentName, IBinder service ) {
            Log.i( "BLE Sample", "onServiceConnected" );
            // If the binder yields no service, the field stays null and no connection is
            // attempted, so the connect button does nothing.
            bluetoothService = BluetoothLeService.fromBinder( service );
            if ( bluetoothService == null ) {
                Toast.makeText( BluetoothControlActivity.this, "onServiceConnected: service == null", Toast.LENGTH_LONG ).show();
                Log.d( "BLE Sample", "Could not initialize BT Service" );
                return;
            }

            // The result is only logged; the real connection state reaches the screen later
            // through the ACTION_CONNECTED or ACTION_DISCONNECTED broadcasts.
            boolean success = bluetoothService.connect( deviceAddress, 0 );
            Toast.makeText( BluetoothControlActivity.this, "onServiceConnected: service != null", Toast.LENGTH_LONG ).show();
            Log.i( "BLE Sample", "Connect request result=" + success );
        }

        @Override
        public void onServiceDisconnected( ComponentName componentName ) {
            Log.i( "BLE Sample", "onServiceDisConnected" );
            bluetoothService = null;
        }
    };

    /**
     * Outer index is the service group and inner index the characteristic child, matching the
     * adapter built by populateServices.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> gattCharacteristics = new ArrayList<>();

    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            Log.i( "BLE Sample", "onReceive: action = "+action );
            // The action strings tested here must match those added to the intent filter in
            // onCreate; an action missing from either side is never handled.
            if ( action.equals( "ACTION_CONNECTED" ) ) {
                connected = true;
                connectionStatusView.setText( "connected" );
                connectButton.setText( "disconnect" );
            } else if ( action.equals( "ACTION_DISCONNECTED" ) ) {
                connected = false;
                connectionStatusView.setText( "disconnected" );
                connectButton.setText( "connect" );
                // Removing the adapter empties the list on disconnect, so no stale characteristic
                // can be clicked until services are discovered again.
                servicesList.setAdapter( (ExpandableListAdapter)null );
                dataView.setText( "No Data" );
            } else if ( "ACTION_SERVICES_DISCOVERED".equals( action ) ) {
                List<BluetoothGattService> services = bluetoothService.getServices();
                // populateServices fails only for a null service list; the dialog then ends the
                // activity whether the user presses Continue or cancels it.
                if ( !populateServices( BluetoothControlActivity.this, services ) ) {
                    CustomDialogFragment dialog = new CustomDialogFragment( BluetoothControlActivity.this );
                    dialog.setTitle( deviceName );
                    dialog.setMessage( "No Heartrate Monitor" );
                    dialog.setRightButton( "Continue", new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            finish();
                        }
                    });
                    dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel( DialogInterface dialog ) {
                            finish();
                        }
                    });
                    dialog.show();
                }
            } else if ( "ACTION_DATA_AVAILABLE".equals( action ) ) {
                String extraData = intent.getStringExtra( "EXTRA_DATA" );
                // Each data broadcast replaces the previous text rather than appending to it.
                dataView.setText( extraData );
            }
        }
    };

    public BluetoothControlActivity() {
        new Handler();
    }

    /**
     * Builds three parallel structures from the discovered services: group rows with NAME and
     * UUID, child rows per service, and the activity's characteristic lists. For two services with
     * three and one characteristics, the data becomes two group maps, child lists of sizes 3 and
     * 1, and characteristics [[c0,c1,c2],[d0]], so a click on group 1, child 0 resolves to d0. An
     * empty service list still yields an empty adapter and returns true.
     */
    static boolean populateServices( final BluetoothControlActivity activity, List<BluetoothGattService> gattServices ) {
        if ( gattServices == null ) {
            return false;
        }

        String uuid;
        HashMap<String, String> currentServiceData;

        ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
        ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
        // Replaced rather than appended to, so indexes restart at zero on every discovery and stay
        // aligned with the new adapter.
        activity.gattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

        // Loops through available GATT Services.
        for ( BluetoothGattService gattService : gattServices ) {
            currentServiceData = new HashMap<String, String>();
            uuid = gattService.getUuid().toString();
            // Unknown UUIDs get the fallback name, so every row has a NAME for the adapter to
            // show.
            currentServiceData.put( "NAME", GattServiceNames.lookup( uuid, "Unknown Service" ) );
            currentServiceData.put( "UUID", uuid );
            gattServiceData.add( currentServiceData );

            ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<>();

            // Loops through available Characteristics.
            for ( BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics ) {
                charas.add( gattCharacteristic );
                HashMap<String, String> currentCharaData = new HashMap<String, String>();
                uuid = gattCharacteristic.getUuid().toString();
                currentCharaData.put( "NAME", CharacteristicNames.lookup( uuid, "Unknown Characteristic" ) );
                currentCharaData.put( "UUID", uuid );
                gattCharacteristicGroupData.add( currentCharaData );
            }
            activity.gattCharacteristics.add( charas );
            gattCharacteristicData.add( gattCharacteristicGroupData );
        }

        // Groups and children use the same two-line layout, with NAME shown in text1 and UUID in
        // text2.
        SimpleExpandableListAdapter gattServiceAdapter = new SimpleExpandableListAdapter (
                activity,
                gattServiceData,
                android.R.layout.simple_expandable_list_item_2,
                new String[] {"NAME", "UUID"},
                new int[] { android.R.id.text1, android.R.id.text2 },
                gattCharacteristicData,
                android.R.layout.simple_expandable_list_item_2,
                new String[] {"NAME", "UUID"},
                new int[] { android.R.id.text1, android.R.id.text2 }
        );
        activity.servicesList.setAdapter( gattServiceAdapter );

        return true;
    }

    /**
     * A characteristic that supports notify is subscribed and remembered in place of the one
     * before. Any other one stops the remembered subscription, so only one notification is kept
     * active through this method.
     */
    void toggleCharacteristicNotification( final BluetoothGattCharacteristic bluetoothGattCharacteristic ) {
        bluetoothGattCharacteristic.getUuid();
        bluetoothGattCharacteristic.getPermissions();
        final int charaProp = bluetoothGattCharacteristic.getProperties();
        // The property mask is tested for the notify bit only; a characteristic with any other
        // properties falls to the branch that stops the current subscription.
        if ( (charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 ) {
            if ( notifyCharacteristic != null ) {
                // Stopping before starting keeps at most one notification running; clicking the
                // subscribed characteristic again stops it and then starts it again, so it stays
                // subscribed.
                bluetoothService.stopNotification( notifyCharacteristic );
            }
            bluetoothService.startNotification( bluetoothGattCharacteristic );
            notifyCharacteristic = bluetoothGattCharacteristic;
        } else {
            if ( notifyCharacteristic != null ) {
                bluetoothService.stopNotification( notifyCharacteristic );
            }
            notifyCharacteristic = null;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.ble_control );

        Intent intent = getIntent();
        // Both extras come from the launching intent; the address is the one later passed to
        // connect.
        deviceName = intent.getStringExtra( "DEVICE_NAME" );
        deviceAddress = intent.getStringExtra( "DEVICE_ADDRESS" );
        getActionBar().setTitle( deviceName );

        TextView deviceNameView = (TextView)findViewById( R.id.ble_device_address );
        deviceNameView.setText( deviceAddress );

        connectButton = (Button)findViewById( R.id.button_connect );
        connectButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Before the service is bound, or after it went away, there is nothing to ask.
                if ( bluetoothService == null ) return;
                // Chooses the action from the broadcast-driven flag, so the button matches its
                // current label of connect or disconnect.
                if ( connected ) {
                    bluetoothService.disconnect();
                } else {
                    bluetoothService.connect( deviceAddress, 0 );
                }
            }
        });

        servicesList = (ExpandableListView)findViewById( R.id.expandable_list_control );
        servicesList.setOnChildClickListener( new ExpandableListView.OnChildClickListener () {
            @Override
            public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id ) {
                if ( gattCharacteristics == null ) {
                    return false;
                }
                // The group and child positions index straight into the lists filled by
                // populateServices, which are built in the same order as the adapter rows.
                final BluetoothGattCharacteristic characteristic = gattCharacteristics.get( groupPosition ).get( childPosition );
                toggleCharacteristicNotification( characteristic );
                return true;
            }
        });

        connectionStatusView = (TextView)findViewById( R.id.ble_device_state );
        dataView = (TextView)findViewById( R.id.ble_data_value );

        // The same four action strings the receiver compares against; only these broadcasts are
        // delivered to it.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( "ACTION_CONNECTED" );
        intentFilter.addAction( "ACTION_DISCONNECTED" );
        intentFilter.addAction( "ACTION_SERVICES_DISCOVERED" );
        intentFilter.addAction( "ACTION_DATA_AVAILABLE" );

        Log.i( "BLE Sample", "registerReceiver" );
        // Registered before binding, so broadcasts caused by the connect call in
        // onServiceConnected are not missed.
        registerReceiver( gattUpdateReceiver, intentFilter );

        Log.i( "BLE Sample", "bindService" );
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // serviceConnection.
        bindService( new Intent( this, BluetoothLeService.class ), serviceConnection, BIND_AUTO_CREATE );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate's registration and binding, one call each.
        unregisterReceiver( gattUpdateReceiver );
        unbindService( serviceConnection );
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
