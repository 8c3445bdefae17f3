/*
 * Robolectric tests that follow the alarm path: stored messages become wake-up alarms aimed at
 * AlarmReceiver, and the receiver restarts AlarmService on boot and starts a colour task on an
 * alarm. A further test checks that BleTaskService fades the red channel of each light down to
 * zero. setUp calls grant before every test and keeps the application for shadow lookups.
 */
package com.evvirio;

import static com.ixnenia.smartd.Screens.grant;
import static com.ixnenia.smartd.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.evvirio.ble.BleTaskService;
import com.evvirio.ble.BluetoothLeService;
import com.evvirio.model.Message;
import com.ixnenia.smartd.Host;
import com.ixnenia.smartd.Light;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

/** AlarmService's alarm, AlarmReceiver, and BleTaskService's fade. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Application app;

    @Before
    public void setUp() {
        grant();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void storedMessagesEachSetAnAlarmAtTheirTimeForTheReceiver() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Both times lie ahead, one hour and two hours, so each message needs an alarm and
        // times[0] is the earlier one.
        long[] times = {System.currentTimeMillis() + 3600000, System.currentTimeMillis() + 7200000};
        for (long time : times) {
            Message message = new Message();
            message.setCreatedAt(new Date(time));
            realm.copyToRealm(message);
        }
        realm.commitTransaction();
        // Creating the service schedules the alarms, and the test reads them back through the
        // shadow alarm manager.
        Robolectric.buildService(AlarmService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertTrue(alarm.getTriggerAtMs() == times[0] || alarm.getTriggerAtMs() == times[1]);
            // The pending intent's saved intent must name AlarmReceiver as its component.
            assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // The next alarm to fire must be the one for the earlier message.
        assertEquals(times[0], alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void receiverRestartsAlarmsOnBootAndStartsTheFadeOnAnAlarm() {
        while (shadowOf(app).getNextStartedService() != null) ;
        // The loop just before this drains services started earlier, so the next read sees only
        // what the receiver starts.
        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // An alarm intent carries the light's name and address. The started task must target that
        // address, with a STATIC action and the colour asserted below.
        new AlarmReceiver().onReceive(app, new Intent("alarm").putExtra("deviceName", "SmartD-RGB").putExtra("deviceAddress", "AA:00:00:00:00:03"));
        Intent task = shadowOf(app).getNextStartedService();
        assertEquals(BleTaskService.class.getName(), task.getComponent().getClassName());
        assertEquals("AA:00:00:00:00:03", task.getStringExtra("taskDeviceAddress"));
        assertEquals("STATIC", task.getStringExtra("taskActionType"));
        assertEquals(Color.rgb(254, 155, 103), task.getIntExtra("taskColorCode", 0));
    }

    @Test
    public void tasksStartedTogetherFadeTheirLightsToDarkWhetherConnectedOrNot() throws InterruptedException {
        Light connected = Light.smartD("AA:00:00:00:00:03");
        Light away = Light.smartD("AA:00:00:00:00:04");
        BluetoothLeService service = Host.bindBluetoothLeService();
        service.connect("AA:00:00:00:00:03");
        idle();
        // Both tasks go to one service instance so they run side by side. The test never connected
        // the away light.
        BleTaskService tasks = Robolectric.buildIntentService(BleTaskService.class).create().get();
        for (Light light : new Light[]{away, connected}) {
            Intent task = new Intent(app, BleTaskService.class).putExtra("taskDeviceAddress", light.device.getAddress())
                    .putExtra("taskActionType", "STATIC").putExtra("taskColorCode", Color.rgb(254, 155, 103));
            tasks.onStartCommand(task, 0, 1);
        }
        for (Light light : new Light[]{away, connected}) {
            String address = light.device.getAddress();
            // Waits up to 500 rounds of about 10 ms each, roughly five seconds, until the light's
            // last write carries 0 in byte 1.
            for (int i = 0; i < 500 && (light.last(Light.WRITE) == null || light.last(Light.WRITE)[1] != 0); i++) {
                idle();
                Thread.sleep(10);
            }
            int previous = 255, steps = 0;
            // uuids and frames are indexed together, and only writes to Light.WRITE count. Byte 1
            // of each, read unsigned with & 0xFF, must never rise above the previous frame's
            // value, starting from 255.
            for (int i = 0; i < light.frames.size(); i++) {
                if (!light.uuids.get(i).equals(Light.WRITE)) continue;
                int red = light.frames.get(i)[1] & 0xFF;
                assertTrue(red <= previous);
                previous = red;
                steps++;
            }
            // More than 50 falling frames shows a gradual fade rather than a single jump. The
            // address tells which light failed.
            assertTrue(address, steps > 50);
            assertEquals(0, previous);
        }
    }
}
