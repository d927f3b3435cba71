/*
 * Binds the owning Bluetooth object to BluetoothLeService. On connect it stores the service,
 * copies type and the verbose flag into it, installs a listener and starts ConnectServiceTask for
 * the stored address. On disconnect it disconnects the service and clears the reference.
 */
package com.cyratia.share.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnectionHandler implements ServiceConnection
{
    final Bluetooth bluetooth;
    final String address;

    ServiceConnectionHandler(Bluetooth owner, String address )
    {
        this.bluetooth = owner;
        this.address = address;
    }

    @Override
    public void onServiceConnected( ComponentName componentName, IBinder iBinder )
    {
        bluetooth.log( "onServiceConnected" );
        // The binder must be the service's LocalBinder; any other binder fails this cast.
        bluetooth.service = ((BluetoothLeService.LocalBinder) iBinder).getService();
        if ( bluetooth.service == null )
        {
            bluetooth.log( "btLeService = null" );
            return;
        }
        bluetooth.service.serviceType = bluetooth.type;
        bluetooth.service.autoConnect = bluetooth.verbose;
        bluetooth.service.listener = new ServiceCallbackHolder(this);
        new ConnectServiceTask(this).start();
    }

    @Override
    public void onServiceDisconnected( ComponentName componentName )
    {
        bluetooth.log( "onServiceDisconnected" );
        if ( bluetooth.service != null )
            bluetooth.service.disconnect();
        bluetooth.service = null;
    }
}
