package com.cyratia.share.bluetooth;

/**
 * Holder class for Bluetooth service call backs.
 */
class ServiceCallbackHolder extends BluetoothLeService.LeServiceListener
{
    /**
     * Handler whose connection this listener is tied to.
     */
    final ServiceConnectionHandler owner;

    ServiceCallbackHolder(ServiceConnectionHandler owner )
    {
        this.owner = owner;
    }
}
