/*
 * Handles broadcasts of two kinds. Boot completion starts AlarmService, which schedules the stored
 * alarms again. Any other broadcast counts as an alarm firing: the receiver reads the device name
 * and address extras, shows a toast, logs the alarm count, and asks BleTaskService to run a STATIC
 * colour task for that address.
 */
package com.evvirio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.evvirio.ble.BleTaskService;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();
    private BleTaskService bleService = null;

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bleService = null;
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every action except boot completion takes the alarm path, so the check only singles out
        // the boot broadcast.
        if( !"android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) ) {

            Bundle extras = intent.getExtras();
            String deviceName = extras.getString("deviceName");
            String deviceAddress = extras.getString("deviceAddress");

            Toast.makeText(context, "Alarm Received!", Toast.LENGTH_SHORT).show();

            Log.d(TAG, "Alarm Received - deviceName=" + deviceName + " : " + intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, 0));

            // start the BLE task service unless it is already running
            Intent service = new Intent(context, BleTaskService.class);
            service.putExtra("taskDeviceAddress", deviceAddress);
            service.putExtra("taskActionType", "STATIC");
            // Color.rgb packs the three channels into an opaque ARGB int, so the service receives
            // a single colour value.
            service.putExtra("taskColorCode", Color.rgb(254, 155, 103));

            // peekService neither starts nor binds the service. It returns a binder only if the
            // service is already running and bound, so null is taken to mean startService is
            // needed.
            if (peekService(context, service) == null) {
                context.startService(service);
            }
        }
        else {
            // No extras are read on boot; AlarmService does the scheduling itself when it is
            // created.
            Intent intentService = new Intent(context, AlarmService.class);
            context.startService(intentService);
        }
    }
}
