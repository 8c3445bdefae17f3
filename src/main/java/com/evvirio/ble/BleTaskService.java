package com.evvirio.ble;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import com.evvirio.model.Message;

import java.util.ListIterator;

/**
 * Intents are handled one at a time on the IntentService worker thread. Each one blocks until the
 * bound BluetoothLeService is available, connects, waits until the light's services are
 * discovered, then fades the light at deviceAddress and disconnects.
 */
@SuppressLint("Registered")
public class BleTaskService extends IntentService {

    private BluetoothLeService bluetoothService;

    private static final String tag = BleTaskService.class.getSimpleName();
    /**
     * Static monitor shared by the main-thread connection callback and the worker thread in
     * onHandleIntent.
     */
    private static final Object lock = new Object();
    private String deviceAddress;
    private io.realm.Realm realm;
    private AlarmManager alarmManager;
    /** Set under lock once BluetoothLeService reports deviceAddress's services discovered. */
    private boolean servicesDiscovered;

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra(BluetoothLeService.EXTRA_DEVICE_ADDRESS).equals(deviceAddress)) {
                synchronized (lock) {
                    servicesDiscovered = true;
                    lock.notifyAll();
                }
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.i(tag, "onServiceConnected");

            synchronized (lock) {
                // Assigned under lock and followed by notifyAll, so a worker waiting in
                // onHandleIntent wakes and sees the service. It is published even when
                // initialization failed.
                bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();
                if (!bluetoothService.isInitialized()) {
                    Log.e(tag, "Unable to initialize Bluetooth");
                }
                lock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(tag, "onServiceDisconnected");
            bluetoothService = null;
        }
    };

    public BleTaskService() {
        super(BleTaskService.class.getName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(tag, "onCreate");

        alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        Log.d(tag, "Begin load saved triggers from database.");

        // load saved triggers from the database
        realm = io.realm.Realm.getInstance(this);
        for (ListIterator<Message> it = realm.where(Message.class).findAll().listIterator(); it.hasNext();) {
            Message m = it.next();
            Log.d(tag, "New trigger set= " + m.getCreatedAt().toString());
        }

        Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
        // Binding completes asynchronously on the main thread, which is why onHandleIntent waits
        // on lock. BIND_AUTO_CREATE starts BluetoothLeService if it is not running.
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        registerReceiver(gattReceiver, new IntentFilter(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED));
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy");
        super.onDestroy();
        unregisterReceiver(gattReceiver);
        realm.close();

        // unbindService throws IllegalArgumentException when the connection is not bound; that
        // case is ignored.
        try { unbindService(serviceConnection); }
        catch (IllegalArgumentException e) { }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(tag, "onHandleIntent");
        try {
            synchronized (lock) {
                // wait for the service connection only while it is not yet established
                if (bluetoothService == null) {
                    // Checked under the same lock that notifyAll uses, so a connection made before
                    // this point is never missed.
                    lock.wait();
                }
                Log.i(tag, "Service is connected.");
                // Each intent carries its own device: the field is set here, on the worker, so a
                // later intent cannot change it while this one runs.
                deviceAddress = intent.getStringExtra("taskDeviceAddress");
                // connect for task
                String taskAction = intent.getStringExtra("taskActionType");
                // Default color used when the intent carries no taskColorCode.
                int taskColor = intent.getIntExtra("taskColorCode", Color.rgb(0xFE, 0x9B, 0x67));

                if (bluetoothService == null)
                    Log.i(tag, "mBluetoothLeService = null");
                else {
                    servicesDiscovered = false;
                    bluetoothService.connect(deviceAddress);
                    // connect only starts the connection: the light takes commands once its
                    // services are discovered. The wait is bounded to 10 s.
                    for (int i = 0; i < 10 && !servicesDiscovered; i++) {
                        lock.wait(1000);
                    }
                    bluetoothService.fadeBrightness(deviceAddress, taskColor,
                                                     0.0f, 700);
                    // disconnect from device
                    bluetoothService.disconnect(deviceAddress);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Task failed for " + deviceAddress, e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent is queued; onHandleIntent reads the address.
        Log.i(tag, intent.getStringExtra("taskDeviceAddress") + " onStartCommand.");
        return super.onStartCommand(intent, flags, startId);
    }

}
