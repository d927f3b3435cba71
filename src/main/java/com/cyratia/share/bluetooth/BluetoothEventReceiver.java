/*
 * Receives broadcast intents from the Bluetooth LE service and applies them to the owning
 * Bluetooth object. Each intent is filtered first by EXTRA_TYPE against bluetooth.type and then by
 * EXTRA_ID against bluetooth.connectionId, so broadcasts for other device types or other
 * connections are dropped. Connect and disconnect events update the owner's shared address and
 * name fields. Service discovery walks the GATT tree to pick the characteristic whose name matches
 * bluetooth.address, then starts notifications and a delayed read. Data events are split into
 * words and passed to onServicesChanged.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.bluetooth.scan.CharacteristicNames;
import app.bluetooth.scan.GattServiceNames;

import java.util.List;

/**
 * Handle Bluetooth communication events.
 */
class BluetoothEventReceiver extends BroadcastReceiver
{
    /**
     * Shared owner whose fields (type, connectionId, addresses, name, service) are read and
     * written on every event.
     */
    final Bluetooth bluetooth;

    BluetoothEventReceiver( Bluetooth owner )
    {
        this.bluetooth = owner;
    }


    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        // A missing EXTRA_ID reads as 0, which passes the id check below only when connectionId is
        // also 0.
        int id = intent.getIntExtra( "EXTRA_ID", 0 );
        String extraType = intent.getStringExtra("EXTRA_TYPE");
        // A missing EXTRA_TYPE is handled like a mismatch, so the intent is dropped before any
        // logging.
        if ( extraType == null || !extraType.equals(bluetooth.type) )
            return;  // wrong bt type

        // Data notifications skip this header, so each reading logs only its payload.
        if ( !action.equals("ACTION_DATA_AVAILABLE") )
        {
            bluetooth.log("");
            bluetooth.log("BT Receiver: " + action);
            bluetooth.log("bt_type = " + bluetooth.type);
            bluetooth.log("type = " + extraType);
            bluetooth.log("service id = " + id);
            bluetooth.log("connect id = " + bluetooth.connectionId);
        }

        if ( id != bluetooth.connectionId )
        {
            bluetooth.log(  "WRONG ID: " + id );
            return;  // wrong connection id
        }

        // The error text goes to onStatus, and nothing else is handled for this intent.
        if ( action.equals("ACTION_ERROR") )
        {
            String data = intent.getStringExtra("EXTRA_DATA");
            bluetooth.onStatus(data);
            return;
        }

        if ( action.equals("ACTION_CONNECTED") )
        {
            String name = intent.getStringExtra("EXTRA_NAME");
            String addr = intent.getStringExtra("EXTRA_ADDR");
            String data = intent.getStringExtra("EXTRA_DATA");
            bluetooth.log("name = " + name);
            bluetooth.log("addr = " + addr);
            bluetooth.log("data = " + data);
            // The extras are stored as written here: addr in pendingAddress, name in
            // connectedAddress and data in name. Later callbacks pass connectedAddress,
            // pendingAddress and name back in that order.
            bluetooth.pendingAddress = addr;
            bluetooth.connectedAddress = name;
            bluetooth.name = data;
            bluetooth.onDataReceived(name, addr, "connected", data);
        }

        if ( action.equals("ACTION_DISCONNECTED") )
        {
            String name = intent.getStringExtra("EXTRA_NAME");
            String addr = intent.getStringExtra("EXTRA_ADDR");
            bluetooth.log("name = " + name);
            bluetooth.log("addr = " + addr);
            // Reports with the values saved at connect time, not this intent's extras, then clears
            // both, so a later report gets empty strings.
            bluetooth.onDataReceived(bluetooth.connectedAddress, bluetooth.pendingAddress, "disconnected", "");
            bluetooth.pendingAddress = "";
            bluetooth.connectedAddress = "";
        }

        if ( action.equals("ACTION_SERVICES_DISCOVERED") )
        {
            bluetooth.log("SERVICES_DISCOVERED");

            // Enumerate available services
            String search = bluetooth.address;
            final BluetoothLeService btLeService = bluetooth.service;
            bluetooth.log("");
            bluetooth.log("GATT Services");
            bluetooth.log("search: " + search);

            BluetoothGattCharacteristic btCharacteristic = null;
            BluetoothGattCharacteristic batteryLevel = null;
            // bluetoothGatt is set by GattConnectTask after its delay, so it can still be null
            // here; null and an empty list both lead to the unavailable report below.
            List<BluetoothGattService> btListServices = btLeService.bluetoothGatt != null ? btLeService.bluetoothGatt.getServices() : null;
            if ( btListServices == null || btListServices.size() == 0 )
            {
                bluetooth.log( "No GATT services found" );
            }
            else
            {
                for ( BluetoothGattService service : btListServices )
                {
                    String uuid = service.getUuid().toString();
                    String serviceType = GattServiceNames.lookup(uuid, "Unknown Service");
                    bluetooth.log("");
                    bluetooth.log( serviceType );

                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for ( BluetoothGattCharacteristic characteristic : characteristics )
                    {
                        uuid = characteristic.getUuid().toString();
                        String characteristicName = CharacteristicNames.lookup(uuid, "Unknown Characteristic");
                        // Later matches overwrite earlier ones, so the last matching
                        // characteristic across all services is chosen.
                        if ( characteristicName.equals(search) )
                            btCharacteristic = characteristic;
                        // Keeps the first eight characters, so a UUID beginning 0000fff3- gives
                        // 0000fff3; shorter strings are used whole.
                        String uuidShort = uuid.length() >= 8 ? uuid.substring( 0, 8 ) : uuid;
                        // temperature characteristic matched by its short uuid
                        if ( search.equals("Temperature Measurement") && uuidShort.equals("0000fff3") )
                            btCharacteristic = characteristic;
                        if ( characteristicName.equals("Battery Level") )
                            batteryLevel = characteristic;
                        String properties = "";
                        // Builds the flag text for the log; a characteristic with NOTIFY and READ
                        // set logs as "notify read ".
                        int prop = characteristic.getProperties();
                        if ( (prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 )
                            properties += "notify ";
                        if ( (prop & BluetoothGattCharacteristic.PROPERTY_READ) != 0 )
                            properties += "read ";
                        if ( (prop & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 )
                            properties += "write ";
                        bluetooth.log("  " + characteristicName);
                        bluetooth.log("    uuid  = " + uuidShort);
                        bluetooth.log("    props = " + properties);
                    }
                }

                bluetooth.log("");
                if ( btCharacteristic != null )
                {
                    // The battery read is queued before notifications are enabled and before the
                    // delayed read of the chosen characteristic.
                    if ( batteryLevel != null )
                        btLeService.readCharacteristic( batteryLevel );
                    int prop = btCharacteristic.getProperties();
                    if ((prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                        bluetooth.log("PROPERTY_NOTIFY");
                    if ((prop & BluetoothGattCharacteristic.PROPERTY_READ) != 0)
                        bluetooth.log("PROPERTY_READ");
                }
                else
                {
                    bluetooth.log("CHARACTERISTIC not found");
                    bluetooth.log("");
                    btCharacteristic = null;
                }
            }

            // btCharacteristic is null both when no services were found and when none matched the
            // search, so either case reports unavailable.
            if ( btCharacteristic == null )
            {
                bluetooth.onDataReceived(bluetooth.connectedAddress, bluetooth.pendingAddress, "unavailable", "");
            }
            else
            {
                bluetooth.log("");
                if ( bluetooth.type.equals("hrt") )
                    bluetooth.log( "HRATE DEVICE" );
                if ( bluetooth.type.equals("pwr") )
                    bluetooth.log( "POWER DEVICE" );
                if ( bluetooth.type.equals("cad") )
                    bluetooth.log( "CADENCE DEVICE" );
                if ( bluetooth.type.equals("tmp") )
                    bluetooth.log( "TEMPERATURE DEVICE" );
                if ( bluetooth.type.equals("fit") )
                    bluetooth.log( "FITNESS DEVICE" );
                if ( bluetooth.type.equals("any") )
                    bluetooth.log( "BT DEVICE" );
                bluetooth.log("name = " + bluetooth.connectedAddress);
                bluetooth.log("addr = " + bluetooth.pendingAddress);
                bluetooth.log("Update Device");
                // Reports available, with the name stored at connect time, before notifications
                // start.
                bluetooth.onDataReceived(bluetooth.connectedAddress, bluetooth.pendingAddress, "available", bluetooth.name);

                bluetooth.log("startNotification");
                bluetooth.service.startNotification(btCharacteristic);

                bluetooth.log("readChracteristic (delay: 500)");
                // ReadCharacteristicTask waits about 500 ms before it reads, so this handler
                // returns at once.
                new ReadCharacteristicTask(bluetooth, btCharacteristic).start();
            }

        }

        if (action.equals("ACTION_DATA_AVAILABLE"))
        {
            String data = intent.getStringExtra("EXTRA_DATA");
            String bytes = intent.getStringExtra("EXTRA_BYTES");
            if ( data == null )
            {
                bluetooth.log( "data = null" );
                return;
            }
            bluetooth.log( data );
            // Splits on single spaces, so "72 1" gives two items. A string of only spaces gives an
            // empty array and is dropped, while an empty string still gives one empty item.
            String[] items = data.split(" ");
            if ( items.length < 1 )
                return;
            bluetooth.onServicesChanged( items );
        }
    }
}
