/*
 * Rebuilds the alarm schedule from the database. When the service is created, it reads every
 * stored Message and registers a one-shot RTC_WAKEUP alarm that broadcasts to AlarmReceiver at
 * each message's createdAt time. The Realm instance opened in onCreate stays open for the life of
 * the service and is closed in onDestroy. Start commands only defer to the default behaviour, and
 * binding is refused.
 */
package com.evvirio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.evvirio.model.Message;

import io.realm.Realm;

import java.util.Calendar;
import java.util.ListIterator;

public class AlarmService extends Service {

    public static final String TAG = AlarmService.class.getSimpleName();

    private Realm realm;
    private AlarmManager alarmManager;

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, as AlarmReceiver does on boot, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {

        Log.w(TAG, "onCreate ");
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Log.d(TAG, "Begin load saved triggers from database.");
        // This instance must stay open until onDestroy closes it; opening and closing have to stay
        // paired across the service lifecycle.
        realm = Realm.getInstance(this);

        // update alarmmanager with registered triggers when service created
        for(ListIterator li=realm.where(Message.class).findAll().listIterator(); li.hasNext();) {

            Message entry = (Message) li.next();
            Calendar calendar = Calendar.getInstance();
            // The stored creation time is used directly as the trigger time. RTC_WAKEUP reads it
            // as wall-clock milliseconds and wakes the device when it is reached.
            calendar.setTime(entry.getCreatedAt());

            Intent someIntent = new Intent(this, AlarmReceiver.class);
            // Each entry's position is its request code, so each gets its own PendingIntent and
            // its own alarm at its stored time.
            PendingIntent somePendingIntent = PendingIntent.getBroadcast(this, li.previousIndex(), someIntent, PendingIntent.FLAG_ONE_SHOT);
            // AlarmManager fires an alarm whose time has already passed almost at once. Entries
            // created in the past therefore go off soon after the service starts.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), somePendingIntent);

            Log.d(TAG, "New trigger set= " + entry.getCreatedAt().toString());
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy ");
        realm.close();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "onStartCommand ");
        // All scheduling happens in onCreate. A startService call on a service that is already
        // running only arrives here, so it schedules nothing new.
        return super.onStartCommand(intent, flags, startId);
    }
}
