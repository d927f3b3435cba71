/*
 * Background task that waits one second, opens an LE-transport GATT connection to the service's
 * device, and stores the result in service.bluetoothGatt, where service discovery later reads it.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothDevice;

import task.BackgroundTask;

class GattConnectTask extends BackgroundTask
{
    final BluetoothLeService service;

    GattConnectTask( BluetoothLeService service )
    {
        this.service = service;
    }

    @Override
    public void doWork()
    {
        try { Thread.sleep(1000); } catch ( InterruptedException ex ) {}
        this.service.bluetoothGatt = service.device.connectGatt(service.getApplicationContext(), service.autoConnect, service.gattCallback, BluetoothDevice.TRANSPORT_LE);
    }
}
