/*
 * Abstract client for one kind of Bluetooth LE sensor, chosen by a short type code, which runs its
 * connection through a bound BluetoothLeService subclass. The constructor stores the context and
 * type, seeds a connection id from the clock and creates the event receiver. connect() releases
 * any bound service, bumps the id and binds the service class that matches the type, handing the
 * target address to a new connection handler. disconnect() asks the service to drop its link and
 * then unbinds it. registerReceivers() and unregisterReceivers() bracket the time the receiver
 * gets the service's broadcasts, and subclasses supply status, data and log handling.
 */
package com.cyratia.share.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

public abstract class Bluetooth
   {
   /**
    * A new object is made by each connect(); disconnect() unbinds with this same object and then
    * clears it.
    */
   ServiceConnection serviceConnection;
   BroadcastReceiver receiver = null;
   BluetoothLeService service = null;
   Context context;
   /**
    * type picks the service class in connect(): "hrt", "pwr", "cad", "tmp", "fit" or "any".
    */
   String type = "", address = "", pendingAddress = "";
   String connectedAddress = "";
   String name = "";
   /**
    * Seeded from the clock and raised on each connect(), so successive connection attempts carry
    * different ids.
    */
   int connectionId = 0;
   boolean verbose = false;

   public abstract void onStatus (String status);

   //--------------------------------------------------------------------------

   public static class FitnessLeService extends BluetoothLeService { }

   //--------------------------------------------------------------------------

   public static class TemperatureLeService extends BluetoothLeService { }

   //--------------------------------------------------------------------------

   public static class CadenceLeService extends BluetoothLeService { }

   //--------------------------------------------------------------------------

   public static class PowerLeService extends BluetoothLeService { }

   //--------------------------------------------------------------------------

   public static class HrateLeService extends BluetoothLeService { }

   //--------------------------------------------------------------------------

   public Bluetooth (Context context, String type)
      {
      this.context = context;
      this.type = type;
      // Keeps the last three digits of the millisecond clock, 0 to 999; a clock ending in ...41234
      // gives 234, and the first connect() makes it 235.
      connectionId = (int) (System.currentTimeMillis () % 1000);
      receiver = new BluetoothEventReceiver (this);
      }

   //--------------------------------------------------------------------------

   public void connect (String deviceAddress)
      {
      connectionId++;
      log ("");
      log ("connect " + type);
      log ("connect id = " + connectionId);
      log ("address = " + deviceAddress);
      log ("");
      // A bound service is let go first, whether or not its device got connected.
      if (!connectedAddress.equals ("") || service != null)
         {
         disconnect ();
         }

      // The pending address is cleared and listeners get a null service list before the new bind
      // starts.
      pendingAddress = "";
      onServicesChanged (null);

      // The handler is given the device address now, because binding only completes later,
      // asynchronously.
      serviceConnection = new ServiceConnectionHandler (this, deviceAddress);
      log ("bind LE Services");
      Intent intent = null;
      // "any" binds the base class; each other code binds its own empty subclass, so each type
      // runs as a separate service.
      if (type.equals ("hrt"))
         intent = new Intent (context, Bluetooth.HrateLeService.class);
      else
      if (type.equals ("pwr"))
         intent = new Intent (context, Bluetooth.PowerLeService.class);
      else
      if (type.equals ("cad"))
         intent = new Intent (context, Bluetooth.CadenceLeService.class);
      else
      if (type.equals ("tmp"))
         intent = new Intent (context, Bluetooth.TemperatureLeService.class);
      else
      if (type.equals ("fit"))
         intent = new Intent (context, Bluetooth.FitnessLeService.class);
      else
      if (type.equals ("any"))
         intent = new Intent (context, BluetoothLeService.class);

      // BIND_AUTO_CREATE starts the service if it is not running yet.
      context.bindService (intent, serviceConnection, Context.BIND_AUTO_CREATE);
      }

   //--------------------------------------------------------------------------

   public void disconnect ()
      {
      // With no service bound there is nothing to release, so serviceConnection and the service
      // list stay as they are.
      if (service == null)
         return;
      log ("btLeService.disconnect");
      // A failure here is only logged, so the unbind below still runs.
      try { service.disconnect (); } catch (Exception e) { log (e.toString ()); }
      service = null;

      log ("unbind btServiceConnection");
      try { context.unbindService (serviceConnection); } catch (Exception e) { log (e.toString ()); }
      serviceConnection = null;

      // Subclasses are told that no services are available any more.
      onServicesChanged (null);
      }

   //--------------------------------------------------------------------------

   public abstract void onDataReceived (String type, String name, String address, String data);

   //--------------------------------------------------------------------------

   public void onServicesChanged (String[] deviceTypes)
      {
      }

   //--------------------------------------------------------------------------

   public void registerReceivers ()
      {
      // These five actions are the ones the service broadcasts; the receiver hears nothing else.
      IntentFilter filter = new IntentFilter ();

      filter.addAction (BluetoothLeService.ACTION_ERROR);
      filter.addAction (BluetoothLeService.ACTION_CONNECTED);
      filter.addAction (BluetoothLeService.ACTION_DISCONNECTED);
      filter.addAction (BluetoothLeService.ACTION_SERVICES_DISCOVERED);
      filter.addAction (BluetoothLeService.ACTION_DATA_AVAILABLE);

      context.registerReceiver (receiver, filter);
      }

   //--------------------------------------------------------------------------

   public void setVerbose (boolean verbose)
      {
      this.verbose = verbose;
      }

   //--------------------------------------------------------------------------

   public void setAddress (String address)
      {
      this.address = address;
      }

   //--------------------------------------------------------------------------

   public void unregisterReceivers ()
      {
      // Android throws IllegalArgumentException if the receiver was not registered first with
      // registerReceivers().
      context.unregisterReceiver (receiver);
      }

   //--------------------------------------------------------------------------

   public abstract void log (String s);
   }
