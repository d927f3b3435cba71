/*
 * Background task that waits half a second, then asks the bound BluetoothLeService to connect to
 * the handler's address under the current connection id, and logs whether connect returned true.
 */
package com.cyratia.share.bluetooth;

import task.BackgroundTask;

class ConnectServiceTask extends BackgroundTask
{
    final ServiceConnectionHandler owner;

    ConnectServiceTask( ServiceConnectionHandler owner )
    {
        this.owner = owner;
    }

    @Override
    public void doWork()
    {
        try { Thread.sleep(500); } catch ( InterruptedException ex ) {}
        final BluetoothLeService btLeService = owner.bluetooth.service;
        if ( btLeService != null && btLeService.connect( owner.address, owner.bluetooth.connectionId) )
            owner.bluetooth.log("btLeService.connect: ok");
        else
            owner.bluetooth.log("btLeService.connect: failed");
    }
}
