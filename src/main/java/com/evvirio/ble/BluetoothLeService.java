package com.evvirio.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bound service that keeps one controller per device address in a synchronized HashMap, as the
 * GATT callbacks fill it on a binder thread while the app reads it. Lookups only
 * match the exact address string that BluetoothDevice.getAddress reports in the GATT callbacks.
 * The adapter and manager are static, so all instances share them.
 */
public class BluetoothLeService extends Service
{
    private static final String TAG = BluetoothLeService.class.getSimpleName();
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	private static BluetoothAdapter bluetoothAdapter;
	private static BluetoothManager bluetoothManager;
	
	private Map<String, BaseGattController> connections = Collections.synchronizedMap(new HashMap<String, BaseGattController>());

	private boolean initialized = false;
    private final IBinder binder = new LocalBinder();

    public static final String ACTION_GATT_CONNECTED = "com.evvirio.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.evvirio.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.evvirio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.evvirio.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_END_WRITE = "com.evvirio.bluetooth.le.ACTION_END_WRITE";

    public static final String EXTRA_DEVICE_STATUS = "com.evvirio.bluetooth.le.EXTRA_DEVICE_STATUS";
    public static final String EXTRA_DEVICE_ADDRESS = "com.evvirio.bluetooth.le.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_SRC_CHARACTERISTIC = "com.evvirio.bluetooth.le.EXTRA_SRC_CHARACTERISTIC";

    public static final String EXTRA_DATA = "com.evvirio.bluetooth.le.EXTRA_DATA";
    private static final IntentFilter gattIntentFilter = new IntentFilter();

    public interface DeviceCallback {
    }
    
	/**
	 * Each byte becomes two uppercase hex digits, high nibble first. For example, {0x0A, 0x3C}
	 * gives "0A3C". An empty array gives an empty string.
	 */
	public static String bytesToHex(byte[] bytes)
	{
	    char[] chars = new char[bytes.length * 2];
	    
	    for (int i = 0; i < bytes.length; i++)
	    {
	        // The mask stops negative bytes from sign-extending into a negative index. For
	        // example, (byte)0xF3 is -13. Masked it becomes 243, which gives 'F' from 243>>>4 = 15
	        // and '3' from 243&0x0F = 3.
	        int value = bytes[i] & 0xFF;
	        
	        chars[i * 2] = hexArray[value >>> 4];
	        chars[i * 2 + 1] = hexArray[value & 0x0F];
	    }
	    
	    return new String(chars);
	}
	
	private void broadcastAction(final String action, final BluetoothGatt gatt)
	{
	    final Intent intent = new Intent(action);
	    intent.putExtra(EXTRA_DEVICE_ADDRESS, gatt.getDevice().getAddress());

	    sendBroadcast(intent);
	}
	
	private void broadcastActionStatus(final String action, final BluetoothGatt gatt, int status)
	{
	    final Intent intent = new Intent(action);

	    intent.putExtra(EXTRA_DEVICE_ADDRESS, gatt.getDevice().getAddress());
	    intent.putExtra(EXTRA_DEVICE_STATUS, status);
	    sendBroadcast(intent);
	}

	/**
	 * Always sends the intent with the address and the characteristic UUID. EXTRA_DATA is absent
	 * when the value is null or empty, so receivers must handle a missing extra.
	 */
	private void broadcastCharacteristicUpdate(final String action, final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	{
	    final Intent intent = new Intent(action);
	    intent.putExtra(EXTRA_DEVICE_ADDRESS, gatt.getDevice().getAddress());

	    // store source characteristic
	    intent.putExtra(EXTRA_SRC_CHARACTERISTIC, characteristic.getUuid().toString());
	    final byte[] data = characteristic.getValue();

	    // only attach non-empty data
	    if (data != null && data.length > 0)
	    {
	        intent.putExtra(EXTRA_DATA, data);
	    }

	    sendBroadcast(intent);
	}
	
	/**
	 * Fills the shared static filter on the first call only. Every caller gets the same instance,
	 * so adding actions to it affects all of them.
	 */
	public static IntentFilter getIntentFilter()
	{
	    if(gattIntentFilter.countActions() == 0)
	    {
    	    gattIntentFilter.addAction(ACTION_GATT_CONNECTED);
            gattIntentFilter.addAction(ACTION_GATT_DISCONNECTED);
            gattIntentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
            gattIntentFilter.addAction(ACTION_DATA_AVAILABLE);
            gattIntentFilter.addAction(ACTION_END_WRITE);
	    }
        
        return gattIntentFilter;
	}

    public class LocalBinder extends Binder
    {
        public BluetoothLeService getService()
        {
            return BluetoothLeService.this;
        }
    }

    //
    // Initializes a reference to the local Bluetooth adapter.
    //
    // @return Return true if the initialization is successful.
    //
	private boolean initialize()
	{
	    // initialize is only called from onCreate. A disabled adapter counts as failure just like
	    // a missing one.
	    boolean result = true;
	    
	    if(initialized) return true;
	    
	    if (bluetoothManager == null)
	    {
	        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

	        if (bluetoothManager == null)
	        {
	            Log.e(TAG, "Unable to initialize BluetoothManager.");
	            return false;
	        }
	    }

	    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	    if (bluetoothAdapter == null)
	    {
	        Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
	        
	        result = false;
	    }
	    // Bluetooth must be enabled
	    else if (!bluetoothAdapter.isEnabled())
	    {
	        result = false;
	    }

	    return result;
	}
	
	public boolean isInitialized() {
	    return this.initialized;
	}
	
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.w(TAG, "onBind ");
        return binder;
    };

    @Override
    public void onCreate()
    {
        Log.w(TAG, "onCreate.");

        super.onCreate();
        // Records a single check made at creation. Enabling Bluetooth afterwards does not change
        // this flag.
        initialized = this.initialize();
    }

    @Override
    public void onDestroy()
    {
        Log.w(TAG, "onDestroy.");

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent)
    {
        Log.w(TAG, "onRebind ");
        super.onRebind(intent);
    }
	
	@Override
    public boolean onUnbind(Intent intent)
    {
        Log.w(TAG, "onUnbind ");
        // A missing extra yields null. disconnect then finds no entry and only logs. Exceptions
        // are caught so the unbind still reaches super.
        String addr = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);

        try
        {
            disconnect(addr);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return super.onUnbind(intent);
    }

	/**
	 * One callback instance serves every connection. Each handler takes the device address from
	 * the gatt argument.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
	{
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic)
        {
            Log.d(TAG, "onCharacteristicChanged");

            // broadcast characteristic data update
            broadcastCharacteristicUpdate(ACTION_DATA_AVAILABLE, gatt, characteristic);
        }

        // Only successful reads are broadcast. A failed read is only logged, so receivers get no
        // event for it.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status)
        {
            // check status
            if(status == BluetoothGatt.GATT_SUCCESS)
                Log.d(TAG, "onCharacteristicRead= GATT_SUCCESS");
            else
                Log.w(TAG, "onCharacteristicRead failed= "+ Integer.toString(status));
            
            // status of read operation
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                // broadcast characteristic data update
                broadcastCharacteristicUpdate(ACTION_DATA_AVAILABLE, gatt, characteristic);
            }
        }        
        	    
        // ACTION_END_WRITE is broadcast whatever the status, and the intent carries no status
        // extra.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status)
        {
            if(status == BluetoothGatt.GATT_SUCCESS)
                Log.d(TAG, "onCharacteristicWrite= GATT_SUCCESS");
            else
                Log.w(TAG, "onCharacteristicWrite failed= "+  Integer.toString(status));

            // broadcast end characteristic write
            broadcastCharacteristicUpdate(ACTION_END_WRITE, gatt, characteristic);
            
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

	    @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                int newState)
        {
	        // A new controller is built on every state change, chosen by a case-insensitive
	        // "smartd-rgb" name prefix. Only the one built on STATE_CONNECTED is stored, replacing
	        // any earlier entry for that address, whose gatt is closed if it is another one. A gatt
	        // that disconnects without being stored is closed. Devices with a null name produce no
	        // broadcast at all, not even on disconnect, and their gatt is closed.
	        BluetoothDevice btDevice = gatt.getDevice();

	        if(btDevice == null)
            {
                Log.d(TAG, "btDevice not found.");
                return;
            }

            String address = btDevice.getAddress();
            String deviceName = btDevice.getName();

            if(deviceName != null)
            {
                BaseGattController deviceConn = deviceName.toLowerCase().startsWith("smartd-rgb")
                        ? new ColorLightController(gatt) : new ModernLightController(gatt);

                // check connected state
                if (newState == BluetoothProfile.STATE_CONNECTED)
                {
                    Log.i(TAG, address + " : Connected to GATT server.");
                    BaseGattController previous = connections.put(address, deviceConn);
                    if (previous != null && previous.gatt != gatt) previous.gatt.close();

                    // broadcast action
                    broadcastActionStatus(ACTION_GATT_CONNECTED, gatt, status);

                    // discover device services
                    Log.i(TAG, "Attempt to start service discovery:" + gatt.discoverServices());
                }
                // check disconnected state
                else if(newState == BluetoothProfile.STATE_DISCONNECTED)
                {
                    // The entry stays in connections so connect can reuse its gatt. Only close
                    // and closeAll remove entries.
                    Log.i(TAG, address + " : Disconnected from GATT server" + (status == BluetoothGatt.GATT_SUCCESS ? "." : " with error= "+ status));
                    BaseGattController stored = connections.get(address);
                    if (stored == null || stored.gatt != gatt) gatt.close();

                    // broadcast action
                    broadcastActionStatus(ACTION_GATT_DISCONNECTED, gatt, status);
                }
                // check connecting state
                else if(newState == BluetoothProfile.STATE_CONNECTING)
                {
                    Log.i(TAG, address + " : Connecting to GATT server.");
                }
                // check disconnecting state
                else if(newState == BluetoothProfile.STATE_DISCONNECTING)
                {
                    Log.i(TAG, address + " : Disconnecting from GATT server.");
                }
            }
            else
            {
                Log.d(TAG, "device name not found.");
                gatt.close();
            }
        }	    

	    @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
            super.onReadRemoteRssi(gatt, rssi, status);
            BluetoothDevice b = gatt.getDevice();

            Log.d(TAG, "onReadRemoteRssi: [address= "+ b.getAddress() +"] [rssi= "+ rssi +"] [status= "+ status +"]");
        }

	    @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
	        // The discovered broadcast is sent only on success. Failures are only logged.
	        if (status == BluetoothGatt.GATT_SUCCESS)
            {
                broadcastAction(ACTION_GATT_SERVICES_DISCOVERED, gatt);
	        }
	        else
	        {
	            Log.w(TAG, "onServicesDiscovered received: " + status);
	        }
        }
	 
	};

    //
    // Connects to the GATT server hosted on the Bluetooth LE device.
    //
    // @param address The device address of the destination device.
    // @return Return true if the connection is initiated successfully. The connection result
    //         is reported asynchronously through the
    //         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
    //         callback.
    //
    public boolean connect(final String address)
    {
        // A known address reuses its stored gatt through connect(); connState is only logged. For
        // a new address, the BluetoothGatt returned by connectGatt is not kept. The controller
        // appears in connections only once STATE_CONNECTED arrives, so lookups before then find
        // nothing. true means an attempt was started, not that the device is connected.
        boolean result = false;

        Log.i(TAG, "Connect to device= "+ address);

        if (bluetoothAdapter == null || address == null)
        {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified deviceAddress.");
        }
        else
        {
            if(connections.containsKey(address))
            {
                // re-connect
                BluetoothGatt connection = connections.get(address).gatt;
                int connState = bluetoothManager.getConnectionState(connection.getDevice(), BluetoothProfile.GATT);
                Log.d(TAG, "connect()= "+ connState);

            	if(connections.get(address).gatt.connect())
                {
            	    result = true;
                    Log.w(TAG, "Reconnected= "+ address);
                }
            }
            else
            {
            	Log.d(TAG, "Trying to create a new connection = "+ address);

                final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                device.connectGatt(this, false, gattCallback);

                result= true;
        	}
        }
        
        return result;
    }

    /**
     * This method and the others that take an address expect that address to already have an entry
     * in connections. They return true without checking the write.
     */
    public boolean setLevel(String address, int level) {
        BaseGattController controller = this.connections.get(address);

        controller.setLevel(level);

        return true;
    }

    /**
     * target must lie in [0, 1]; otherwise nothing is sent. The brightness starts at the color's
     * HSV value and moves toward target by 0.01 per write, sleeping interval ms on the calling
     * thread between writes. For example, starting at 0.5 and stepping down to 0 takes about 50
     * writes, about 50×interval ms. A starting value of exactly 0 or 1, or of target, sends
     * nothing.
     */
    public boolean fadeBrightness(String address, int color, float target, int interval)
    {
        BaseGattController controller = this.connections.get(address);

        if(target < 0.f || target > 1.f)
            return false;

        float[] hsv = {0.f, 0.f, 0.f};

        Color.colorToHSV(color, hsv);

        int step = 1;
        float orig = hsv[2];

        // When orig equals target, the step stays upward.
        if(orig > target)
            step = -1;

        // step the brightness until it reaches target, within half a step, or leaves (0, 1)
        for(float i = orig; (i > 0.f && i < 1.f) && Math.abs(target - i) > 0.005f; )
        {
            i+= (step * 0.01f);
            hsv[2] = i;
            controller.setColor(Color.HSVToColor(hsv));
            SystemClock.sleep(interval);
        }

        return true;
    }

    public boolean setColorMode(String address, int mode, int speed)
    {
        BaseGattController controller = this.connections.get(address);

        controller.setColorMode(mode, speed);

        return true;
    }	    

    public boolean setColor(String addr, int color) {
        // Alpha is dropped. Each channel is in the range 0–255.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return sendColor(addr, red, green, blue);
    }

    public boolean sendColor(String addr, int r, int g, int b) {
        BaseGattController controller = connections.get(addr);

        controller.setStaticColor(r, g, b);

        return true;
    }

    /**
     * Disconnect from all connected devices.
     */
    public void disconnectAll()
    {
    	Log.i(TAG, "Disconnect from all connected devices");

        if(bluetoothAdapter == null)
            Log.w(TAG, "BluetoothAdapter not initialized");
        else
        {
        	synchronized (connections) {
        	    for(String addr : connections.keySet())
        		    connections.get(addr).gatt.disconnect();
        	}
        }
    }
    
    /**
     * Disconnect from bluetooth device.
     */
    public void disconnect(String addr)
    {
        Log.i(TAG, "Disconnect from device= "+ addr);

        if(bluetoothAdapter == null)
            Log.w(TAG, "BluetoothAdapter not initialized");
        else
        {
        	if(connections.containsKey(addr))
        		connections.get(addr).gatt.disconnect();
        }
    }
    
    /*
     * Close from all connected devices.
     */
    public void closeAll()
    {
    	Log.i(TAG, "Close from all connected devices");

        if(bluetoothAdapter == null)
            Log.w(TAG, "BluetoothAdapter not initialized");
        else
        {
        	synchronized (connections) {
        	    for(String addr : connections.keySet())
        		    connections.get(addr).gatt.close();
        	}
        
        	// The map is cleared after the loop rather than inside it, so the key set is never
        	// modified while it is being iterated.
        	connections.clear(); // remove references
        }
    }

    /*
     * Close from bluetooth device.
     */
    public void close(String addr)
    {
        Log.i(TAG, "Close from device= "+ addr);

        if(bluetoothAdapter == null)
            Log.w(TAG, "BluetoothAdapter not initialized");
        else
        {
        	if(connections.containsKey(addr))
        	{
        		// The gatt is closed before its entry is removed, because removing first would
        		// lose the reference needed to close it.
        		connections.get(addr).gatt.close();
        		connections.remove(addr);
        	}
        }
    }

    public void getCurrentStatus(String addr)
    {
        BaseGattController lightController = connections.get(addr);
        lightController.getCurrentStatus();
    }

    public void getPowerStatus(String addr)
    {
        BaseGattController lightController = connections.get(addr);
        lightController.getPowerStatus();
    }

    public void powerOn(String addr)
    {
        BaseGattController lightController = connections.get(addr);
        lightController.enable();
    }

    public void powerOff(String addr)
    {
        BaseGattController lightController = connections.get(addr);
        lightController.disable();
    }

	/**
	 * Returns null for an address with no entry.
	 */
	public BleGattWrapper getDeviceConnection(String addr) {
    	if(connections.containsKey(addr))
    		return connections.get(addr);
    	
		return null;
	}
}
