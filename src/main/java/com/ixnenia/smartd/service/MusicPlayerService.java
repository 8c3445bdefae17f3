package com.ixnenia.smartd.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.evvirio.ble.BluetoothLeService;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Service running in the background to control the media player.
 */
public class MusicPlayerService extends Service {

    private final static String TAG = MusicPlayerService.class.getSimpleName();

    private final Object lock = new Object();
    private String deviceAddress;

    private BluetoothLeService bluetoothLeService = null;
    private boolean connected = false;
    private boolean initialized = false;
    private boolean connecting = false;
    private int retryCount = 0;

    private int mode = 1;

    private final MediaPlayer player = new MediaPlayer();
    private final ArrayList<String> playlist = new ArrayList<>();
    private int current = -1;

    private void load(String url) {
        try {
            player.reset();
            player.setDataSource(url);
            player.prepare();
        } catch (IOException e) {
            Log.e(TAG, "load failed= " + url, e);
        }
    }

    /**
     * Each data source joins the playlist and becomes the current track; next moves on to the
     * following one, back to the first after the last.
     */
    private final IMusicPlayer.Stub playerBinder = new IMusicPlayer.Stub() {
        @Override
        public void setDataSource(String url) {
            playlist.add(url);
            current = playlist.size() - 1;
            load(url);
        }

        @Override
        public void play() {
            player.start();
        }

        @Override
        public void pause() {
            if (player.isPlaying()) player.pause();
        }

        @Override
        public void stop() {
            player.stop();
        }

        @Override
        public void next() {
            if (playlist.isEmpty()) return;
            player.stop();
            current = current + 1 >= playlist.size() ? 0 : current + 1;
            load(playlist.get(current));
            player.start();
        }

        @Override
        public void seekTo(int position) {
            player.seekTo(position);
        }

        @Override
        public int getPosition() {
            return player.getCurrentPosition();
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind ");

        // Binds to BluetoothLeService for the requested address, then waits at most a second for
        // serviceConnection's notifyAll on lock: that callback is delivered on the main thread this
        // call blocks, so an unbounded wait never returned. Then the player binder is returned.
        synchronized (lock) {
            try {
                Intent gattServiceIntent = new Intent(MusicPlayerService.this, BluetoothLeService.class);
                // The address arrives under the com.evvirio.bluetooth.le key and is passed on under
                // the com.evvirio.ble key.
                deviceAddress = intent.getStringExtra("com.evvirio.bluetooth.le.EXTRA_DEVICE_ADDRESS");
                gattServiceIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
                bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
                lock.wait(1000);
            } catch (InterruptedException e) {
                // If the wait is interrupted, the trace is printed and the binder is still
                // returned.
                e.printStackTrace();
            }
        }

        return playerBinder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate ");


        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy ");
        // bluetoothLeService is null before the connection callback and after
        // onServiceDisconnected, so disconnect and close are skipped in those cases.
        if (bluetoothLeService != null) {
            bluetoothLeService.disconnect(deviceAddress);
            try {
                bluetoothLeService.close(deviceAddress);
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }

        // Balances the bindService made in onBind.
        unbindService(serviceConnection);
        player.release();

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand ");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind ");
        return super.onUnbind(intent);
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {

            Log.w(TAG, "onServiceConnected.");

            // get the bluetooth service from its binder
            bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

            // Only logged; the connection is still attempted afterwards.
            if (!bluetoothLeService.isInitialized()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
            // Connects to the device.

            if (!bluetoothLeService.connect(deviceAddress)) {
                // if connection is failed, let wake up main thread immediately
                synchronized (lock) {
                    // Wakes the thread waiting in onBind so it returns without a device
                    // connection.
                    lock.notifyAll();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            Log.i(TAG, "onServiceDisconnected.");

            bluetoothLeService = null;
            try {
                // The state is reset under the same lock the onBind wait uses, and that waiter is
                // then woken.
                synchronized (lock) {
                    connected = false;
                    initialized = false;
                    lock.notifyAll();
                }
            } catch (IllegalMonitorStateException pe) {
                Log.e(TAG, "onServiceDisconnected= " + pe.getMessage());
            }
        }
    };
}
