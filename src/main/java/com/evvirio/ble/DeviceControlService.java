/*
 * Runs one light command per queued intent on the IntentService worker thread. It binds to
 * BluetoothLeService, connects to the address in the intent, waits for GATT broadcasts and then
 * disconnects. onHandleIntent resets the shared flags, posts a timeout on the main looper and
 * blocks on lock. gattReceiver runs on the main thread: it updates connectionState, servicesReady
 * and processDone, calls startProcess, then wakes the waiter. Progress goes out as broadcasts for
 * connecting, completed, failed or timed out.
 */
package com.evvirio.ble;

import android.app.IntentService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.evvirio.model.DeviceProfile;

import io.realm.Realm;

public class DeviceControlService extends IntentService {
    private static final String logTag = DeviceControlService.class.getSimpleName();
    /**
     * Milliseconds before connectionTimeout fires. One post per intent covers the bind, the
     * connect and the command together.
     */
    private static int connectTimeoutMs = 10000;
    /**
     * Monitor for the worker thread's waits. gattReceiver and serviceConnection call notifyAll on
     * it from the main thread.
     */
    private final Object lock = new Object();
    private Intent bindIntent;
    /**
     * Action of the intent now being handled. gattReceiver reads it to choose between a status
     * request and running the command.
     */
    private String action;
    private String profileName;
    /**
     * Created on first use in onHandleIntent and bound to the main looper.
     */
    private Handler timeoutHandler;
    /**
     * Set in onServiceConnected and set back to null in onServiceDisconnected.
     */
    private BluetoothLeService bluetoothService = null;
    /**
     * Set only by connectionTimeout. The wait loops check it after each wakeup.
     */
    private boolean timedOut = false;
    private boolean serviceBound = false;
    /**
     * BluetoothProfile's STATE_DISCONNECTED, STATE_CONNECTING or STATE_CONNECTED.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * startProcess runs a command only when this is true and the state is STATE_CONNECTED.
     */
    private boolean servicesReady = false;
    /**
     * Set at the end of startProcess, on success or failure. onHandleIntent waits for it before
     * disconnecting.
     */
    private boolean processDone = false;
    /**
     * Last known power state. onHandleIntent does not reset it, so it carries over between intents
     * handled by the same instance. It is sent as EXTRA_POWER_STATUS when a command completes.
     */
    private boolean lightOn = false;

    /**
     * colorMode and speed are filled from the last long status reply and are only logged in this
     * class.
     */
    private int colorMode = 0;
    private int speed = 1;

    /**
     * Sets the flag without notifying lock. Waiters notice it at their next timed wakeup, up to
     * 500 ms or 1 s later.
     */
    private Runnable connectionTimeout = new Runnable() {
        @Override
        public void run() {
            Log.w(logTag, "Connection timeout. skip process");
            timedOut = true;
        }
    };
    /**
     * Receives the GATT broadcasts from BluetoothLeService on the main thread. It does not filter
     * by address, so broadcasts for any device update the shared flags.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String addr = intent.getStringExtra("com.evvirio.bluetooth.le.EXTRA_DEVICE_ADDRESS");
            Log.d(logTag, "onReceive= " + action);
            if ("com.evvirio.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(logTag, "connected= " + addr);
                // The connect loop is not notified here, so it notices STATE_CONNECTED at its next
                // 1 s wakeup.
                processDone = false;
                connectionState = BluetoothProfile.STATE_CONNECTED;
            } else if ("com.evvirio.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                try {
                    // Closes the GATT for that address, then wakes any waiter. This branch changes
                    // none of the flags, so a woken waiter loops again until its own condition or
                    // the timeout holds.
                    bluetoothService.close(addr);
                    try {
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    } catch (IllegalMonitorStateException e) {
                        e.printStackTrace();
                    }
                } catch (IllegalMonitorStateException e) {
                    e.printStackTrace();
                    Log.d(logTag, "disconnected= " + addr);
                }
            } else if ("com.evvirio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                try {
                    // For a toggle, the current power state must be known first. So only a status
                    // request goes out here, and the command runs later from the data branch.
                    if ("com.evvirio.ble.ACTION_POWER_TOGGLE".equals(DeviceControlService.this.action)) {
                        bluetoothService.getPowerStatus(addr);
                    } else {
                        // Set before startProcess, which checks it together with connectionState.
                        servicesReady = true;
                        Log.w(logTag, "Begin start process");
                        try {
                            final Intent processIntent = new Intent();
                            processIntent.setAction(DeviceControlService.this.action);
                            processIntent.putExtra("com.evvirio.ble.EXTRA_PROFILE_NAME", profileName);
                            processIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", addr);
                            // startProcess reads the action, profile name and address from this
                            // intent. It then broadcasts the result and sets processDone.
                            startProcess(processIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            synchronized (lock) {
                                // Wakes onHandleIntent, which now sees the processDone set by
                                // startProcess and disconnects.
                                lock.notifyAll();
                            }
                        } catch (IllegalMonitorStateException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.evvirio.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.evvirio.bluetooth.le.EXTRA_DATA");
                if (data != null) {
                    String src_uuid = intent.getStringExtra("com.evvirio.bluetooth.le.EXTRA_SRC_CHARACTERISTIC");
                    Log.i(logTag, "onReceive: " + src_uuid);
                    Log.i(logTag, BluetoothLeService.bytesToHex(data));
                    // Status reply layout as read here: byte 2 is power (0x23 means on), byte 3 is
                    // mode and byte 5 is speed. Bytes 6 to 9 are R, G, B and W, and byte 10 is the
                    // revision. Shorter replies of two bytes or more are not parsed.
                    if (data.length > 10) {
                        lightOn = data[2] == 0x23;
                        // colorMode and speed take the signed byte widened to int. A byte above
                        // 0x7F becomes negative, matches neither case below, and goes to the
                        // effect lookup.
                        colorMode = data[3];
                        speed = data[5];
                        byte r = data[6];
                        byte g = data[7];
                        byte b = data[8];
                        byte w = data[9];
                        byte rev = data[10];

                        String modeName;
                        // Only 0x41 and 0x39 are named here. Other codes are looked up in the
                        // effect table: 0x25 gives "Seven color cross fade", and a code missing
                        // from the table gives an empty name.
                        switch (colorMode) {
                            case 0x41:
                                modeName = "Static Color Mode";
                                break;
                            case 0x39:
                                modeName = "Custom Color Mode";
                                break;
                            default:
                                modeName = LightEffects.getEffectName((byte) colorMode);
                                break;
                        }
                        // Color bytes are masked with 0xFF so they print as 0 to 255. For example,
                        // the byte 0xFF prints 255, not -1.
                        Log.i(logTag,
                                String.format("Revision=%d, LightOn= %b, Color Mode= %s, Speed= %d%n" +
                                                "ColorCode=%d,%d,%d White=%d",
                                        rev, lightOn, modeName, speed, (0xFF & r),
                                        (0xFF & g), (0xFF & b), (0xFF & w)));
                    } else if (data.length == 1) {
                        lightOn = data[0] == 0x23;
                        Log.i(logTag, String.format("LightOn= %b", lightOn));
                    }
                    // Reached for every non-null payload, parsed or not, and for any action, not
                    // only the toggle.
                    servicesReady = true;
                    Log.w(logTag, "Begin start process");
                    try {
                        final Intent processIntent = new Intent();
                        processIntent.setAction(DeviceControlService.this.action);
                        processIntent.putExtra("com.evvirio.ble.EXTRA_PROFILE_NAME", profileName);
                        processIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", addr);
                        startProcess(processIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    } catch (IllegalMonitorStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Binding is asynchronous and these callbacks run on the main thread. onServiceConnected sets
     * serviceBound without notifying lock, so the worker sees it at its next 500 ms poll.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.w(logTag, "onServiceConnected= " + className);
            bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialization is only logged. serviceBound is still set, so the worker
            // goes on to connect.
            if (!bluetoothService.isInitialized()) {
                Log.e(logTag, "Unable to initialize Bluetooth");
            }
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.w(logTag, "onServiceDisconnected= " + className);
            try {
                // Clearing the flags under the lock and then notifying gives every wait loop one
                // consistent disconnected state.
                synchronized (lock) {
                    serviceBound = false;
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    servicesReady = false;
                    lock.notifyAll();
                }
            } catch (IllegalMonitorStateException e) {
                Log.e(logTag, "onServiceDisconnected= " + e.getMessage());
            }
            bluetoothService = null;
        }
    };

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name  Used to name the worker thread, important only for debugging.
     */
    public DeviceControlService(String name) {
        super(name);
    }

    public DeviceControlService() {
        // The platform creates a manifest-declared service through the no-argument constructor.
        // The worker thread takes the class name.
        super(DeviceControlService.class.getSimpleName());
    }

    /**
     * Waits only if connect accepted the request. It waits in 1 s steps until STATE_CONNECTED or
     * until the timeout fires. On timeout it broadcasts BC_CONNECTION_TIMEOUT with the address. If
     * connect returns false, nothing is broadcast.
     */
    private void waitForConnection(Intent intent) {
        String newDevice = intent.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS");
        Log.i(logTag, "onHandleIntent newDevice= " + newDevice);
        // connect's result decides whether to wait at all. When it is false this returns at once,
        // and onHandleIntent still waits for processDone or the timeout.
        if (bluetoothService.connect(newDevice)) {
            try {
                synchronized (lock) {
                    // Worked example: if the device connects 2.3 s in, the loop sees it at its
                    // third wakeup, about 3 s in. If the device never connects, the loop exits at
                    // the first wakeup after the 10 s timeout.
                    while (connectionState != BluetoothProfile.STATE_CONNECTED) {
                        Log.d(logTag, "deviceConnected: waiting");
                        lock.wait(1000);
                        if (timedOut) break;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (timedOut) {
                Intent timedoutIntent = new Intent("com.evvirio.ble.BC_CONNECTION_TIMEOUT");
                timedoutIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", newDevice);
                sendBroadcast(timedoutIntent);
            }
        }
    }

    /**
     * Loads the named profile from Realm and sends its settings. It powers the light off unless
     * the profile is locked, applies one setting chosen by the profile's level, and powers on only
     * when the profile is locked. The 250 ms sleeps space these writes on the calling thread,
     * which is the main thread when startProcess runs from gattReceiver.
     */
    private void runProfile(String deviceAddress, String profileName) {
        Realm realmInstance = null;
        try {
            realmInstance = Realm.getInstance(this);
            final DeviceProfile deviceProfile =
                    realmInstance.where(DeviceProfile.class)
                            .equalTo("label", profileName)
                            .findFirst();
            if (!deviceProfile.isLocked()) {
                bluetoothService.powerOff(deviceAddress);
            }
            Thread.sleep(250);
            // Only levels 1, 2 and 4 send a setting. For example, an unlocked profile with level 3
            // only powers the light off.
            switch (deviceProfile.getLevel()) {
                case 1:
                    bluetoothService.setColor(deviceAddress, deviceProfile.getBrightness());
                    break;
                case 2:
                    bluetoothService.setLevel(deviceAddress, deviceProfile.getSpeed());
                    break;
                case 4:
                    bluetoothService.setColorMode(deviceAddress,
                            deviceProfile.getHue(), deviceProfile.getSaturation());
                    break;
            }
            Thread.sleep(250);
            if (deviceProfile.isLocked()) bluetoothService.powerOn(deviceAddress);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realmInstance != null) realmInstance.close();
        }
    }

    /**
     * Runs the command only when the state is STATE_CONNECTED and services are ready. Otherwise it
     * broadcasts BC_CONNECTION_FAILED. processDone is set on both paths, so onHandleIntent always stops
     * waiting after this.
     */
    private void startProcess(Intent intent) {
        String deviceAddress = intent.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS");
        if (connectionState == BluetoothProfile.STATE_CONNECTED && servicesReady) {
            String action = intent.getAction();
            // An unknown action matches no case but still reaches the completion broadcast below.
            switch (action) {
                case "com.evvirio.ble.ACTION_POWER_ON":
                    Log.d(logTag, "startProcess: ACTION_POWER_ON");
                    bluetoothService.powerOn(deviceAddress);
                    lightOn = true;
                    break;
                case "com.evvirio.ble.ACTION_POWER_OFF":
                    Log.d(logTag, "startProcess: ACTION_POWER_OFF");
                    bluetoothService.powerOff(deviceAddress);
                    lightOn = false;
                    break;
                case "com.evvirio.ble.ACTION_POWER_TOGGLE":
                    Log.d(logTag, "startProcess: ACTION_POWER_TOGGLE = " + Boolean.toString(lightOn));
                    // A toggle relies on the lightOn parsed from the status reply just before this
                    // call.
                    if (lightOn) {
                        bluetoothService.powerOff(deviceAddress);
                        lightOn = false;
                    } else {
                        bluetoothService.powerOn(deviceAddress);
                        lightOn = true;
                    }
                    break;
                case "com.evvirio.ble.ACTION_RUN_PROFILE":
                    String profileName = intent.getStringExtra("com.evvirio.ble.EXTRA_PROFILE_NAME");
                    Log.d(logTag, "startProcess() called with: " + "intent = [" + intent + "]");
                    runProfile(deviceAddress, profileName);
                    break;
                default:
                    Log.d(logTag, "default @.@");
                    break;
            }
            Log.i(logTag, "onHandleIntent() completed");
            Intent completeIntent = new Intent("com.evvirio.ble.BC_ACTION_COMPLETED");
            completeIntent.putExtra("com.evvirio.ble.EXTRA_ACTION", intent.getAction());
            completeIntent.putExtra("com.evvirio.ble.EXTRA_POWER_STATUS", lightOn);
            completeIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
            sendBroadcast(completeIntent);
            // Cancelling the timeout here means a completed command never also reports a timeout.
            // On the failure path the timeout stays posted.
            timeoutHandler.removeCallbacks(connectionTimeout);
        } else {
            Log.w(logTag, "onHandleIntent= device not connected.");
            Intent failureIntent = new Intent("com.evvirio.ble.BC_CONNECTION_FAILED");
            failureIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
            sendBroadcast(failureIntent);
        }
        processDone = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "onCreate ");
        // A new instance always has a null bluetoothService, so this registers and binds once per
        // instance. onDestroy undoes both.
        if (bluetoothService == null) {
            registerReceiver(gattReceiver, BluetoothLeService.getIntentFilter());
            bindIntent = new Intent(this, BluetoothLeService.class);
            bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy ");
        // Disconnects and closes every device before unbinding, so no connection outlives the
        // instance.
        if (bluetoothService != null) {
            bluetoothService.disconnectAll();
            try {
                bluetoothService.closeAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unbindService(serviceConnection);
        unregisterReceiver(gattReceiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String newDevice = intent.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS");
        action = intent.getAction();
        profileName = intent.getStringExtra("com.evvirio.ble.EXTRA_PROFILE_NAME");

        // The same instance handles every queued intent in turn, so these flags are reset for each
        // intent. lightOn is kept.
        timedOut = false;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        servicesReady = false;
        processDone = false;

        // The handler uses the main looper, so the timeout can fire while this worker thread is
        // blocked in wait.
        if (timeoutHandler == null) timeoutHandler = new Handler(Looper.getMainLooper());

        //Reset timeout timer.
        timeoutHandler.removeCallbacks(connectionTimeout);
        // With 10000 ms, an intent whose device never connects ends roughly 10 to 11 s after this
        // point.
        timeoutHandler.postDelayed(connectionTimeout, connectTimeoutMs);

        Log.d(logTag, "runCommandOnDevice: '" + action + "' profileName: " + profileName);
        Log.d(logTag, "runCommandOnDevice: ");
        Intent connectingIntent = new Intent("com.evvirio.ble.BC_CONNECTION_CONNECTING");
        connectingIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", newDevice);
        sendBroadcast(connectingIntent);
        synchronized (lock) {
            try {
                // Later intents handled by the same instance find serviceBound already true and
                // skip this loop.
                while (!serviceBound) {
                    lock.wait(500);
                    if (timedOut) break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (bluetoothService == null) {
            // The bind did not complete within the budget: reported as a timeout.
            sendBroadcast(new Intent("com.evvirio.ble.BC_CONNECTION_TIMEOUT").putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", newDevice));
            return;
        }
        // state= CONNECTING
        connectionState = BluetoothProfile.STATE_CONNECTING;

        Log.d(logTag, "action= " + intent.getAction() + " type= " + intent.getType());
        waitForConnection(intent);
        // Holds the worker until startProcess sets processDone or the timeout flag is seen. It
        // then disconnects the address whether the command ran, failed or timed out.
        synchronized (lock) {
            try {
                while (!timedOut) {
                    if (processDone) break;
                    Log.w(logTag, "onHandleIntent wait 'processEnd'");
                    lock.wait(1000);
                }
                bluetoothService.disconnect(newDevice);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
