/*
 * Android bound service that keeps one GATT client connection to a BLE device and reports on it
 * through broadcasts. onCreate() must run first: it makes the binder, the adapter and the GATT
 * callback that connect() passes to connectGatt(). The callback turns connection changes, service
 * discovery and characteristic values into broadcasts tagged with serviceType and deviceId.
 * broadcastCharacteristic() decodes battery, temperature, heart rate, power and cadence values
 * into space-separated text with a short prefix. startNotification() writes the client
 * configuration descriptor from a background loop until onDescriptorWrite() confirms it, and an
 * unrequested disconnect starts up to four reconnects.
 */
package com.cyratia.share.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.bluetooth.scan.CharacteristicNames;
import task.BackgroundTask;

import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service
   {
   /**
    * Made in onCreate() and returned by onBind(); fromBinder() casts it back to reach this
    * instance.
    */
   IBinder binder;

   public static final String BATTERY_UUID = CharacteristicNames.BATTERY_LEVEL;
   public static final String TEMPERATURE_UUID = CharacteristicNames.TEMPERATURE_MEASUREMENT;
   public static final String HEART_RATE_UUID  = CharacteristicNames.HEART_RATE_MEASUREMENT;
   public static final String POWER_UUID = CharacteristicNames.CYCLING_POWER_MEASUREMENT;
   public static final String CADENCE_UUID = CharacteristicNames.CSC_MEASUREMENT;
   public static final String LOG_UUID = CharacteristicNames.LOGGED;

   /**
    * The Bluetooth class registers its receiver for exactly these five actions.
    */
   public static final String ACTION_CONNECTED          = "ACTION_CONNECTED";
   public static final String ACTION_DISCONNECTED       = "ACTION_DISCONNECTED";
   public static final String ACTION_SERVICES_DISCOVERED= "ACTION_SERVICES_DISCOVERED";
   public static final String ACTION_DATA_AVAILABLE     = "ACTION_DATA_AVAILABLE";
   public static final String ACTION_ERROR              = "ACTION_ERROR";

   public static final String EXTRA_DATA = "EXTRA_DATA";
   public static final String EXTRA_BYTES = "EXTRA_BYTES";
   public static final String EXTRA_NAME = "EXTRA_NAME";
   public static final String EXTRA_TYPE = "EXTRA_TYPE";
   public static final String EXTRA_ADDR = "EXTRA_ADDR";
   public static final String EXTRA_ID   = "EXTRA_ID";

   public static final String CLIENT_CHARACTERISTIC_CONFIG;

   static
      {
      CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
      }

   /**
    * The adapter stays null if onCreate() returned early; connect() then fails inside its try
    * block and reports no device.
    */
   BluetoothAdapter bluetoothAdapter;
   BluetoothGatt bluetoothGatt;
   BluetoothDevice device = null;
   BluetoothGattCallback gattCallback;
   /**
    * address is the target that the caller wants; disconnect() clears it, which marks the next
    * STATE_DISCONNECTED as requested. connectedAddress is set on STATE_CONNECTED and cleared on a
    * requested disconnect.
    */
   String address = "", connectedAddress = "";
   /**
    * false makes connectGatt() try a direct connection rather than waiting in the background.
    */
   boolean autoConnect = false;
   /**
    * Sent as EXTRA_TYPE with every broadcast and used as the log prefix.
    */
   String serviceType = "any";
   /** Descriptors whose write the device confirmed; each enable waits for its own. */
   final java.util.Set<BluetoothGattDescriptor> writtenDescriptors =
      java.util.Collections.synchronizedSet (new java.util.HashSet<BluetoothGattDescriptor> ());
   /**
    * writeAttempts holds the latest descriptor write count, for logging; reconnectAttempts counts
    * unrequested disconnects since the last successful connect; deviceId is echoed as EXTRA_ID.
    */
   int writeAttempts = 0, reconnectAttempts = 0, deviceId = 0;

   //--------------------------------------------------------------------------

   public static BluetoothLeService fromBinder (IBinder binder)
      {
      // Works only with a binder that came from this service's onBind(); any other IBinder throws
      // ClassCastException.
      return ((LocalBinder) binder).getService ();
      }

   //--------------------------------------------------------------------------

   public class LocalBinder extends Binder
      {
      BluetoothLeService getService ()
         {
         return BluetoothLeService.this;
         }
      }

   //-------------------------------------------------------------------------

   void broadcastConnection (final String action, BluetoothDevice device, String data)
      {
      final Intent intent = new Intent (action);

      intent.putExtra (EXTRA_TYPE, serviceType);
      intent.putExtra (EXTRA_ID, deviceId);
      // getName() can return null, in which case EXTRA_NAME is null.
      intent.putExtra (EXTRA_NAME, device.getName ());
      intent.putExtra (EXTRA_ADDR, device.getAddress ());

      // With null data the EXTRA_DATA key is left out entirely.
      if (data != null)
         intent.putExtra (EXTRA_DATA, data);

      sendBroadcast (intent);
      }

   //-------------------------------------------------------------------------

   void broadcastCharacteristic (final String action, final BluetoothGattCharacteristic characteristic)
      {
      final Intent intent = new Intent (action);
      intent.putExtra (EXTRA_TYPE, serviceType);
      intent.putExtra (EXTRA_ID, deviceId);

   // Every byte becomes two uppercase hex digits and a space, so {0x16, 0x48} gives "16 48 "; a
   // null value leaves the string empty.
   final byte[] bytes = characteristic.getValue ();
   String hexa = new String ("");
   if (bytes != null)
      for (byte byteChar: bytes)
         hexa += String.format("%02X ", byteChar);

   final String uuid = characteristic.getUuid ().toString ();
   intent.putExtra (EXTRA_BYTES, hexa);

   // The battery level is byte 0 read unsigned, so 0x5A gives "bat 90"; the early return stops the
   // chain below from broadcasting again.
   if (uuid.equals (BATTERY_UUID))
      {
      int battery = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 0);
      intent.putExtra (EXTRA_DATA, String.format ("bat %d", battery));
      sendBroadcast (intent);
      return;
      }
   else
   if (uuid.equals (LOG_UUID)) { log ("uuid = " + uuid); log ("bytes = " + hexa); }

   if (uuid.equals (TEMPERATURE_UUID))
      {
      // Check for Fahrenheit flag.
      int flags = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 0);
      // The value is an IEEE-11073 FLOAT: 24 bit mantissa, 8 bit exponent of ten.
      float temp = characteristic.getFloatValue (BluetoothGattCharacteristic.FORMAT_FLOAT, 1);
      // Flag bit 0 marks Fahrenheit, which is converted to Celsius: 98.6 gives 37.0.
      if ((flags & 1) != 0)
         temp = (temp - 32) * 5.0f / 9.0f;

      if ((flags & 2) != 0)
         {
         int units = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT16, 5);
         int second = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 7);
         int minute = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 8);
         int hour = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 9);
         int day = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 10);
         int weekday = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 11);
         }

      log ("tmp = " + temp);
      // Sent in rounded hundredths of a degree: 37.0 gives "tmp 3700", and 36.566 gives 3656.6 +
      // 0.5, truncated to 3657.
      String s = String.format ("tmp %d", (int) (100 * temp + 0.5f));
      log ("s   = " + s);
      intent.putExtra (EXTRA_DATA, s);
      sendBroadcast (intent);
      }
   else
   if (uuid.equals (HEART_RATE_UUID))
      {
      // Flag bit 0 picks a 16-bit or an 8-bit heart rate at offset 1.
      int flags = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, 0);
      int format = -1;

      // Find heart rate format.

      if ((flags & 1) != 0)
         {
         format = BluetoothGattCharacteristic.FORMAT_UINT16;
         }
      else
         {
         format = BluetoothGattCharacteristic.FORMAT_UINT8;
         }

      int v = characteristic.getIntValue (format, 1);
      // ix is the offset of the next field: 2 after an 8-bit value, 3 after a 16-bit one.
      int ix = (format == BluetoothGattCharacteristic.FORMAT_UINT16) ? 3 : 2;
      // skip the energy expended field
      if ((flags & 8) != 0)
         {
         int energy = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT16, ix);
         ix += 2;
         }
      String hr = String.format ("hrt %d", v);

      // Each two-byte value left is divided by 1.024 and rounded, so 1024 becomes 1000. The bound
      // requires both bytes to exist, and a trailing odd byte is ignored. Bytes {0x10, 0x48, 0x00,
      // 0x04} give "hrt 72 1000".
      while (ix < bytes.length - 1)
         {
         int interval = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT16, ix);
         interval = (int) (interval / 1.024f + .5f);
         ix += 2;

         hr += " " + interval;
         }
      intent.putExtra (EXTRA_DATA, hr);
      sendBroadcast (intent);
      }
   else
   if (uuid.equals (POWER_UUID))
      {
      String power;
      int ix = 0;
      // The power packet starts with 16-bit flags and a signed 16-bit value at offset 2; ix walks
      // forward through the optional fields.
      int flags = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT16, ix);
      ix += 2;
      int p1 = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_SINT16, ix);
      ix += 2;
      // Fields whose flag bit is clear stay at -1 in the output string.
      int p2 = -1;
      int p3 = -1;
      int p4 = -1;
      int p5 = -1;
      int p6 = -1;
      int p7 = -1;

      if ((flags & 1) != 0)
         {
         // Flag bit 0 adds one unsigned byte.
         p2 = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, ix);
         ix += 1;
         }

      if ((flags & 4) != 0)
         {
         // Flag bit 2 adds a 16-bit value that is divided by 32 and rounded, so 64 gives 2.
         p3 = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT16, ix);
         p3 = (int) (p3 / 32f + .5f);
         ix += 2;
         }

      // Flag bit 4 adds a 32-bit count and a 16-bit value divided by 2.048 and rounded, so 2048
      // gives 1000.
      if ((flags & 0x10) != 0)
         {
         p4 = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT32, ix);
         ix += 4;
         p5 = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT16, ix);
         p5 = (int) (p5 / 2.048f + .5f);
         ix += 2;
         }

      // Flag bit 5 adds a 16-bit count and a 16-bit value divided by 1.024 and rounded, so 1024
      // gives 1000.
      if ((flags & 0x20) != 0)
         {
         p6 = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT16, ix);
         ix += 2;
         p7 = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT16, ix);
         p7 = (int) (p7 / 1.024f + .5f);
         }

      // Always seven numbers after "pwr": with flags 0 and a value of 150 the text is "pwr 150 -1
      // -1 -1 -1 -1 -1".
      power = "pwr " + p1 + " " + p2 + " " + p3 + " " + p4 + " " + p5 + " " + p6 + " " + p7;

      intent.putExtra (EXTRA_DATA, power);
      sendBroadcast (intent);
      }
   else
   if (uuid.equals (CADENCE_UUID))
      {
      String cadence;
      int ix = 0;
      // The cadence packet starts with 8-bit flags at offset 0, and its data starts at offset 1.
      int flags = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT8, ix);
      ix += 1;

      // Unlike power, fields that are absent report 0 here rather than -1.
      int p1 = 0;
      int p2 = 0;
      int p3 = 0;
      int p4 = 0;

      if ((flags & 1) != 0)
         {
         // Flag bit 0 adds a 32-bit count and a 16-bit value, which is divided by 1.024 and
         // rounded.
         p1 = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT32, ix);
         ix += 4;
         p2 = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT16, ix);
         p2 = (int) (p2 / 1.024f + .5f);
         ix += 2;
         }

      // Flag bit 1 adds a 16-bit count and a 16-bit value, which is scaled the same way; with only
      // this bit set, {0x02, 0x78, 0x00, 0x00, 0x04} gives "cad 0 0 120 1000".
      if ((flags & 2) != 0)
         {
         p3 = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT16, ix);
         ix += 2;
         p4 = characteristic.getIntValue (BluetoothGattCharacteristic.FORMAT_UINT16, ix);
         p4 = (int) (p4 / 1.024f + .5f);
         }

      cadence = "cad " + p1 + " " + p2 + " " + p3 + " " + p4;

      intent.putExtra (EXTRA_DATA, cadence);
      sendBroadcast (intent);
      }
   else
      sendBroadcast (intent);
      }

   //-------------------------------------------------------------------------

   void broadcastAction (final String action, final String data)
      {
      // Unlike broadcastConnection(), this carries no device name or address.
      final Intent intent = new Intent (action);
      intent.putExtra (EXTRA_TYPE, serviceType);
      intent.putExtra (EXTRA_ID, deviceId);

      if (data != null) intent.putExtra (EXTRA_DATA, data);
      sendBroadcast (intent);
      }

   //------------------------------------------------------------------------

   public boolean connect (String address, int deviceId)
      {
      log (""); log ("connect");
      log ("addr = " + address);
      log ("id   = " + deviceId);
      this.address = address;
      // An explicit connect starts a fresh reconnect count and a new id for later broadcasts.
      reconnectAttempts = 0;
      this.deviceId = deviceId;

      if (address == null)
         {
         log ("address = null");
         return false;
         }

      // If a client already exists for this same address, it is reconnected with
      // BluetoothGatt.connect() rather than replaced.
      if (bluetoothGatt != null && address.equals (connectedAddress))
         {
         log ("existing connection");
         if (bluetoothGatt.connect ())
            return true;
         else
            return false;
         }

      device = null;
      // Any exception, such as from an invalid address or a null adapter, is logged and leaves
      // device null.
      try { device = bluetoothAdapter.getRemoteDevice (address); } catch (Exception e) { log (e.toString ()); }

      if (device == null)
         {
         log ("Device not found.");
         return false;
         }

      log ("new connection");
      // true only means the attempt began; the outcome arrives later through
      // gattCallback.onConnectionStateChange().
      bluetoothGatt = device.connectGatt (this, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
      return true;
      }

   //------------------------------------------------------------------------

   public void disconnect ()
      {
      log (""); log ("disconnect");

      // The address is cleared before disconnecting, so that the resulting STATE_DISCONNECTED is
      // handled as requested: broadcast and close, with no reconnect.
      address = "";
      if (bluetoothGatt == null)
         {
         log ("bluetoothGatt = null");
         return;
         }
      bluetoothGatt.disconnect ();
      }

   //------------------------------------------------------------------------

   public List<BluetoothGattService> getServices ()
      {
      // Returns null when there is no client; otherwise it returns whatever the client has
      // discovered so far.
      if (bluetoothGatt == null)
         return null;

      return bluetoothGatt.getServices ();
      }

   //------------------------------------------------------------------------

   void log (String s)
      {
      Log.d ("BLE Service", s);
      // Without a listener, messages go to logcat only.
      if (listener == null) return;

      // Empty strings are forwarded without the prefix, so the blank separator lines stay blank.
      if (s.equals ("")) ((ServiceCallbackHolder) listener).owner.bluetooth.log (""); else
      ((ServiceCallbackHolder) listener).owner.bluetooth.log ("BLE (" + serviceType + ") " + s);
      }

   //------------------------------------------------------------------------

   public void readCharacteristic (BluetoothGattCharacteristic characteristic)
      {
      log (""); log ("readCharacteristic");

      if (bluetoothGatt == null)
         {
         log ("bluetoothGatt = null");
         return;
         }

      // Characteristics without the read property are skipped and nothing is broadcast.
      if ((characteristic.getProperties () & BluetoothGattCharacteristic.PROPERTY_READ) == 0)
         {
         log ("NO READ PROPERTY");
         return;
         }
      bluetoothGatt.readCharacteristic (characteristic);
      }

   //------------------------------------------------------------------------

   public void startNotification (BluetoothGattCharacteristic characteristic)
      {
      log (""); log ("startNotification");
      log (characteristic.getUuid ().toString ());

      if (bluetoothGatt == null)
         {
         log ("bluetoothGatt = null");
         return;
         }

// Enable local notifications for the peripheral.
      if ((characteristic.getProperties () & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
         {
         log ("NO NOTIFY PROPERTY");
         return;
         }

      log ("setCharacteristicNotification");
      // This only turns notifications on in the local stack; the device still needs its descriptor
      // written below.
      log (bluetoothGatt.setCharacteristicNotification (characteristic, true) ? "OK" : "FAILED");

// Enable notifications on the peripheral: write the client configuration
// descriptor repeatedly until the write is confirmed or 10 attempts are made.
      if ((characteristic.getProperties () & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
         {
         final BluetoothGattDescriptor descriptor = characteristic.getDescriptor
           (UUID.fromString (CLIENT_CHARACTERISTIC_CONFIG));

         if (descriptor == null) 
            {
            log ("ERROR: DESCRIPTOR == null");
            return;
            }
         else
            log ("WRITE DESCRIPTOR");

          descriptor.setValue (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
          // An old confirmation is removed, so that it cannot end the new write loop at once.
          writtenDescriptors.remove (descriptor);
          writeAttempts = 0;

          // GATT runs one operation at a time, so a write issued while the client is busy can
          // fail; the loop therefore rewrites every 200 ms until onDescriptorWrite() confirms it,
          // for about two seconds at most.
          new BackgroundTask ()
             {
             @Override
             public void doWork ()
                {
                int attempts = 0;
                for (;; )
                   {
                   if (writtenDescriptors.contains (descriptor))
                      break;
                   // attempts runs from 1 to 10 across the writes, so at most 10 writes are made.
                   if (attempts++ >= 10)
                      break;
                   writeAttempts = attempts;
                   // The field is read again on each pass because onUnbind() can set it to null
                   // while the loop is running.
                   if (bluetoothGatt != null)
                      bluetoothGatt.writeDescriptor (descriptor);
                   try { Thread.sleep (200); } catch (InterruptedException e) { }
                   }
                }
             }.start ();
          }
      }

   //------------------------------------------------------------------------

   public void stopNotification (BluetoothGattCharacteristic characteristic)
      {
      log ("");
      log ("stopNotification");
      log (characteristic.getUuid ().toString ());

      if (bluetoothGatt == null)
         {
         log ("bluetoothGatt = null");
         return;
         }

      log ("setCharacteristicNotification");
      // Only the local registration is turned off; the descriptor on the device is left as
      // written.
      log (bluetoothGatt.setCharacteristicNotification (characteristic, false) ? "OK" : "FAILED");
      }

   //------------------------------------------------------------------------

   @Override public IBinder onBind (Intent intent)
      {
      log ("onBind");
      return binder;
      }

   //------------------------------------------------------------------------

   @Override public void onCreate ()
      {
      super.onCreate ();
      log ("onCreate");

      binder = new LocalBinder ();

      BluetoothManager bluetoothManager = (BluetoothManager) getSystemService (Context.BLUETOOTH_SERVICE);
      // The early returns here leave gattCallback and bluetoothAdapter null, so any later
      // connect() reports "Device not found."
      if (bluetoothManager == null)
         {
         log ("bluetoothManager = null");
         return;
         }

      bluetoothAdapter = bluetoothManager.getAdapter ();
      if (bluetoothAdapter == null)
         {
         log ("bluetoothAdapter = null");
         return;
         }

      gattCallback = new BluetoothGattCallback ()
         {
         @Override public void onCharacteristicChanged (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
            {
            // Notified values are decoded and broadcast in the same way as successful reads.
            broadcastCharacteristic (ACTION_DATA_AVAILABLE, characteristic);
            }

         // ----------------------------------------------------------------------------------------

         @Override public void onCharacteristicRead (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
            log ("onCharacteristicRead");
            log ("status = " + status);

            // Failed reads are logged but not broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS)
               broadcastCharacteristic (ACTION_DATA_AVAILABLE, characteristic);
            }

         // ----------------------------------------------------------------------------------------

         @Override public void onCharacteristicWrite (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
            // Writes are only logged, with the value in the same hex format as the broadcasts use.
            final byte[] bytes = characteristic.getValue ();
            String hexa = new String ("");

            if (bytes != null)
               {
               for (byte byteChar: bytes)
                  hexa += String.format ("%02X ", byteChar);
               }

            log ("onCharacteristicWrite");
            log ("status = " + status);
            log ("value = " + hexa);
            log ("");
            }

         // ----------------------------------------------------------------------------------------

         @Override public void onConnectionStateChange (BluetoothGatt gatt, final int status, final int newState)
            {
            String intentAction; final BluetoothDevice device = gatt.getDevice ();

            log ("onConnectionStateChange");
            log ("status = " + status);
            log ("newState = " + newState);

            // A failed status broadcasts ACTION_ERROR with the message and closes this client,
            // whatever newState says.
            if (status != BluetoothGatt.GATT_SUCCESS)
               {
               final String msg = "Connect Failed (" + status + ")";
               log (msg); broadcastAction (ACTION_ERROR, msg);
               // The failed client is released, as a disconnected one is.
               gatt.close ();
               return;
               }

            if (newState == BluetoothProfile.STATE_CONNECTED)
               {
               log ("STATE_CONNECTED");
               intentAction = ACTION_CONNECTED;
               connectedAddress = device.getAddress ();
               // The number of reconnects made before this success is sent along, or "" for a
               // first connect; for example, after two unrequested drops it is "2".
               String data = (reconnectAttempts > 0) ? "" + reconnectAttempts : "";
               broadcastConnection (intentAction, device, data);
               reconnectAttempts = 0;

               // Service discovery starts here; its result arrives in onServicesDiscovered().
               if (!bluetoothGatt.discoverServices ())
                  { log ("discoverServices failed"); gatt.close (); }
               }
            else
            if (newState == BluetoothProfile.STATE_DISCONNECTED)
               {
               log ("STATE_DISCONNECTED"); log ("addr = " + address);
               intentAction = ACTION_DISCONNECTED;
               // A non-empty address means disconnect() was not called, so this drop was not
               // requested.
               if (!address.equals (""))
                  {
                  log ("UNEXPECTED DISCONNECT");
                  // The count is raised before the test, so drops 1 to 4 start a reconnect; from
                  // the fifth on, this branch does nothing more.
                  if (++reconnectAttempts < 5)
                     {
                     log ("RECONNECT (" + reconnectAttempts + ")  " + address);
                     bluetoothGatt.disconnect ();

                     new GattConnectTask (BluetoothLeService.this).start ();
                     }
                  }
               else
                  {
                  log ("broadcastUpdate");
                  // Clearing connectedAddress makes the next connect() to the same address build a
                  // new client instead of reusing the closed one.
                  connectedAddress = "";
                  broadcastConnection (intentAction, device, null);
                  gatt.close ();
                  }
               }
            }

         // ----------------------------------------------------------------------------------------
         
         @Override public void onDescriptorRead (BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
            {
            log ("onDescriptorRead");
            log ("status = " + status);
            }

         // ----------------------------------------------------------------------------------------

         @Override public void onDescriptorWrite (BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
            {
            log ("onDescriptorWrite");
            log ("status = " + status);

            if (status == BluetoothGatt.GATT_SUCCESS)
               {
            // stops the repeated descriptor writes in the background
               log ("count = " + writeAttempts);
               // Adding the descriptor here ends the write loop in startNotification() on its next
               // check.
               writtenDescriptors.add (descriptor);
               }
            }
         // ----------------------------------------------------------------------------------------

         @Override public void onServiceChanged (BluetoothGatt gatt)
            {
            log ("onServiceChanged");
            }

         // ----------------------------------------------------------------------------------------

         @Override public void onServicesDiscovered (BluetoothGatt gatt, int status)
            {
            log ("onServicesDiscovered");
            log ("status = " + status);

            // Only success is broadcast, without data; getServices() then returns the discovered
            // list.
            if (status == BluetoothGatt.GATT_SUCCESS)
               broadcastAction (ACTION_SERVICES_DISCOVERED, null);
            else
               { log ("ERROR: status = " + status); }
            }
         };
      }

   //------------------------------------------------------------------------

   @Override public boolean onUnbind (Intent intent)
      {
      log (""); log ("close");
      // The client is closed and the field cleared, so later calls take their "bluetoothGatt =
      // null" paths.
      if (bluetoothGatt != null) bluetoothGatt.close ();
      bluetoothGatt = null;
      return (super.onUnbind (intent));
      }

   //----

   public static abstract class LeServiceListener
      {
      }

   // --------------------------------------------------------------------------

   LeServiceListener listener = null;
   }
