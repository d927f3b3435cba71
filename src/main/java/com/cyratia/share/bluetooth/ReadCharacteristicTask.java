/*
 * Background task that reads one GATT characteristic about 500 ms after start, using whichever
 * BluetoothLeService the owner holds at that moment, and skips the read if that reference has been
 * cleared by then.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import task.BackgroundTask;

class ReadCharacteristicTask extends BackgroundTask
{
    final Bluetooth bluetooth;
    final BluetoothGattCharacteristic characteristic;

    ReadCharacteristicTask( Bluetooth owner, BluetoothGattCharacteristic characteristic )
    {
        this.bluetooth = owner;
        this.characteristic = characteristic;
    }

    @Override
    public void doWork()
    {
        try { Thread.sleep(500); } catch ( InterruptedException ex ) {}

        // Read the characteristic after a short delay
        final BluetoothLeService btLeService = bluetooth.service;
        if ( btLeService != null )
            btLeService.readCharacteristic(characteristic);
    }
}
