/*
 * Robolectric tests that run light commands through Host and check the bytes each simulated Light
 * received, the broadcasts that report progress, and what MainActivity shows in response. setUp
 * stores one device, starts MainActivity and records every connection and completion broadcast in
 * order. actions() returns those actions without their prefix, and powerStatus reads the power
 * extra of the newest one. The later tests bind BluetoothLeService directly to check frame
 * layouts, missing characteristics, a failed connection and hex formatting.
 */
package com.evvirio.ble;

import static com.ixnenia.smartd.Screens.grant;
import static com.ixnenia.smartd.Screens.idle;
import static com.ixnenia.smartd.Screens.saveDevice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;

import com.ixnenia.smartd.Host;
import com.ixnenia.smartd.Light;
import com.ixnenia.smartd.activities.MainActivity;
import com.ixnenia.smartd.rgb_lighting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Commands run by DeviceControlService on a light, and the light protocol's rules. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    private static final String ADDRESS = "AA:00:00:00:00:05";
    private final List<Intent> broadcasts = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() {
        grant();
        saveDevice("AA:00:00:00:00:01", "Desk");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentFilter filter = new IntentFilter();
        // Only the three connection actions and the completion action are recorded, so the lists
        // asserted below contain nothing else.
        for (String action : new String[]{"CONNECTING", "TIMEOUT", "FAILED"}) filter.addAction("com.evvirio.ble.BC_CONNECTION_" + action);
        filter.addAction("com.evvirio.ble.BC_ACTION_COMPLETED");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) actions.add(intent.getAction().replace("com.evvirio.ble.", ""));
        return actions;
    }

    private boolean powerStatus() {
        // Needs at least one recorded broadcast, and reads the newest one.
        return broadcasts.get(broadcasts.size() - 1).getBooleanExtra("com.evvirio.ble.EXTRA_POWER_STATUS", false);
    }

    @Test
    public void powerOnAndOffReachTheLightAndMainActivityReports() throws Exception {
        Light light = Light.smartD(ADDRESS);
        Host.run(Host.command("com.evvirio.ble.ACTION_POWER_ON", ADDRESS), 0);
        assertArrayEquals(new byte[]{0x3b}, light.last(Light.POWER));
        // A power command reports connecting first and completion last, with no timeout or failure
        // in between.
        assertEquals(List.of("BC_CONNECTION_CONNECTING", "BC_ACTION_COMPLETED"), actions());
        assertTrue(powerStatus());
        // A progress dialog was shown while connecting and is closed by the time the command
        // completes.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.toast_power_on), ShadowToast.getTextOfLatestToast());

        Host.run(Host.command("com.evvirio.ble.ACTION_POWER_OFF", ADDRESS), 0);
        assertArrayEquals(new byte[]{0x24}, light.last(Light.POWER));
        assertFalse(powerStatus());
        assertEquals(main.getString(R.string.toast_power_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toggleFollowsTheLightsStatusReply() throws Exception {
        Light light = Light.smartD(ADDRESS);
        Host.run(Host.command("com.evvirio.ble.ACTION_POWER_TOGGLE", ADDRESS), 0);
        // Each toggle flips the simulated light and the reported power status together.
        assertTrue(light.isOn());
        assertTrue(powerStatus());
        Host.run(Host.command("com.evvirio.ble.ACTION_POWER_TOGGLE", ADDRESS), 0);
        assertFalse(light.isOn());
        assertFalse(powerStatus());

        Light strip = Light.strip("AA:00:00:00:00:06");
        // status frame: power 0x23 (on) in byte 2, mode, speed, red, green, blue, white, revision
        strip.set(Light.STRIP_STATUS, new byte[]{0x66, 0x04, 0x23, 0x41, 0x21, 0x05, (byte) 0xff, 0, 0, 0, 0x01, (byte) 0x99});
        Host.run(Host.command("com.evvirio.ble.ACTION_POWER_TOGGLE", "AA:00:00:00:00:06"), 0);
        // The strip reported its power as on, so the toggle writes a single switch byte and
        // reports the power as off.
        assertArrayEquals(new byte[]{0x3b}, strip.last(Light.STRIP_SWITCH_VALUE));
        assertFalse(powerStatus());

        // a reply shorter than the status frame is not read as one
        Light.smartD("AA:00:00:00:00:07").set(Light.POWER_STATUS, new byte[]{0x23, 0x00});
        Host.run(Host.command("com.evvirio.ble.ACTION_POWER_TOGGLE", "AA:00:00:00:00:07"), 0);
        // Only completion is checked for this light: the short reply must not stop the command
        // from finishing.
        assertEquals("BC_ACTION_COMPLETED", actions().get(actions().size() - 1));
    }

    @Test
    public void aConnectingDialogLeftOpenWhileAwayIsClosedOnReturn() {
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().sendBroadcast(new Intent("com.evvirio.ble.BC_CONNECTION_CONNECTING"));
        idle();
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // The timeout is sent while this screen is stopped, and the connecting dialog must be
        // closed once the screen resumes.
        screen.pause().stop();
        main.sendBroadcast(new Intent("com.evvirio.ble.BC_CONNECTION_TIMEOUT"));
        idle();
        screen.restart().start().resume();
        assertFalse(connecting.isShowing());
    }

    @Test
    public void otherLightsGetModernFrames() throws Exception {
        Light strip = Light.strip("AA:00:00:00:00:06");
        Host.run(Host.command("com.evvirio.ble.ACTION_POWER_ON", "AA:00:00:00:00:06"), 0);
        // A strip gets a different one-byte power frame plus a one-byte write to the fff1
        // characteristic.
        assertArrayEquals(new byte[]{(byte) 0xff}, strip.last(Light.STRIP_SWITCH_VALUE));
        assertArrayEquals(new byte[]{0x04}, strip.last("0000fff1-0000-1000-8000-00805f9b34fb"));
    }

    @Test
    public void unreachableLightTimesOutAndAFailureIsShown() throws Exception {
        Light.unreachable(ADDRESS);
        // The unreachable light never connects, so the command ends in a timeout instead of
        // completion, and the connecting dialog is closed.
        Host.run(Host.command("com.evvirio.ble.ACTION_POWER_ON", ADDRESS), 1000);
        assertEquals(List.of("BC_CONNECTION_CONNECTING", "BC_CONNECTION_TIMEOUT"), actions());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A failure broadcast that names the address makes MainActivity show a dialog with the
        // connection-failed title.
        main.sendBroadcast(new Intent("com.evvirio.ble.BC_CONNECTION_FAILED").putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", ADDRESS));
        idle();
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(main.getString(R.string.dialog_title_connection_failed), org.robolectric.Shadows.shadowOf(failed).getTitle().toString());
    }

    @Test
    public void framesFollowTheControllersLayouts() throws Exception {
        Light light = Light.smartD(ADDRESS);
        BluetoothLeService service = Host.bindBluetoothLeService();
        service.connect(ADDRESS);
        idle();

        // Mode and speed values wider than a byte keep only their low byte, so 0x104 is sent as
        // 0x04 and 0x1ff as 0xff.
        service.setColorMode(ADDRESS, 0x104, 0x1ff);
        assertArrayEquals(new byte[]{0x04, (byte) 0xff}, light.last(Light.COLOR_MODE));
        // Levels are clamped to a byte: 300 is sent as 255 in byte 0, while 200 passes unchanged.
        service.setLevel(ADDRESS, 300);
        assertArrayEquals(new byte[]{(byte) 0xff, 0, 0, 0}, light.last(Light.WRITE));
        service.setLevel(ADDRESS, 200);
        assertArrayEquals(new byte[]{(byte) 200, 0, 0, 0}, light.last(Light.WRITE));
        // sendColor writes a zero first, then red, green and blue in bytes 1 to 3, with 300
        // clamped to 255.
        service.sendColor(ADDRESS, 300, 128, 0);
        assertArrayEquals(new byte[]{0, (byte) 0xff, (byte) 128, 0}, light.last(Light.WRITE));

        Calendar date = Calendar.getInstance();
        date.set(2026, Calendar.JANUARY, 1, 7, 45);
        ((ColorLightController) service.getDeviceConnection(ADDRESS)).setRtcTimer(date.getTime(), 6, 30, 23, 5, true);
        // The RTC frame carries the date and time in bytes 0 to 5, then 6:30 on, 23:05 off and 1
        // for enabled. This is the layout that DeviceControlActivity reads back.
        assertArrayEquals(new byte[]{0x07, (byte) 0xEA, 0, 0, 7, 45, 6, 30, 23, 5, 1}, light.last(Light.RTC));

        // a fade stops at its target: from 80 % to 50 % of red
        service.fadeBrightness(ADDRESS, Color.rgb(204, 0, 0), 0.5f, 0);
        // Red 204 is 80 % of 255, and half of 255 is 127.5, so the last red written must be 128
        // within 1.
        assertEquals(128, light.last(Light.WRITE)[1] & 0xFF, 1);
    }

    @Test
    public void commandsForCharacteristicsALightLacksSendNothing() {
        // This light offers only the listed characteristics. Commands that need others write
        // nothing, so only sendColor's single write is recorded.
        Light light = Light.smartD(ADDRESS, "fff1", "fff2", "fff3", "fff5", "fff6", "fffa");
        BluetoothLeService service = Host.bindBluetoothLeService();
        service.connect(ADDRESS);
        idle();
        service.setColorMode(ADDRESS, 0x25, 1);
        ((ColorLightController) service.getDeviceConnection(ADDRESS)).setRtcTimer(new Date(), 6, 30, 23, 5, true);
        service.sendColor(ADDRESS, 1, 2, 3);
        assertEquals(List.of(Light.WRITE), light.uuids);
    }

    @Test
    public void aFailedConnectionReleasesItsGatt() {
        Light light = Light.unreachable(ADDRESS);
        Host.bindBluetoothLeService().connect(ADDRESS);
        // A connection change that has an error status and the disconnected state must leave the
        // light's GATT closed.
        shadowOf(light.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertTrue(shadowOf(light.gatt).isClosed());
    }

    @Test
    public void bytesToHexWritesTwoUpperCaseDigitsPerByte() {
        // Each byte gives two upper-case hex digits, and 0xF3 is written as F3 with no sign
        // extension. An empty array gives an empty string.
        assertEquals("0A3CF300", BluetoothLeService.bytesToHex(new byte[]{0x0A, 0x3C, (byte) 0xF3, 0}));
        assertEquals("", BluetoothLeService.bytesToHex(new byte[0]));
    }
}
