/*
 * Tests cover the main screen's list tabs (scan at index 0, groups at 1, saved devices at 2) and
 * the group detail screen. Devices and groups are saved into the default Realm before a screen
 * starts. Tests then act through row clicks, menu items and dialog answers, and check Realm
 * contents, rows, started activities and the DeviceControlService intents queued on the
 * application shadow. Scans are driven by calling the adapter's LE scan callback directly with
 * hand-built advertising records.
 */
package com.ixnenia.smartd.fragments;

import static com.ixnenia.smartd.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.evvirio.ble.DeviceControlService;
import com.evvirio.model.DeviceGroup;
import com.evvirio.model.DeviceRecord;
import com.ixnenia.smartd.activities.DeviceControlActivity;
import com.ixnenia.smartd.activities.DeviceGroupDetailActivity;
import com.ixnenia.smartd.activities.MainActivity;
import com.ixnenia.smartd.rgb_lighting.R;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The device list's tabs and the group screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Length-prefixed advertising structures: in the second one, the length 9 covers its type byte
     * and the eight bytes after it, ending in a zero.
     */
    private static final byte[] SMARTD_RECORD = {2, 1, 6, 9, (byte) 0xFF, (byte) 0xC4, 1, 'S', 'm', 'a', 'r', 't', 'D', 0};
    /**
     * It has the same shape and lengths as SMARTD_RECORD, with different text in the record.
     */
    private static final byte[] OTHER_RECORD = {2, 1, 6, 9, (byte) 0xFF, (byte) 0xC4, 1, 'O', 't', 'h', 'e', 'r', '!', 0};

    private ShadowApplication app;

    @Before
    public void setUp() {
        grant();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Idling lets the work the screen posted while starting run before the test reads its views.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Drains the whole started-service queue and keeps only DeviceControlService intents. Calling
     * it once before an action throws away earlier starts, so the next call returns only what that
     * action caused.
     */
    private List<Intent> startedServices() {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(DeviceControlService.class.getName())) intents.add(intent);
        }
        return intents;
    }

    /** From the empty list, "new device" opens the tabs, whose scan tab starts a scan. */
    private BluetoothAdapter.LeScanCallback scanFromEmptyList(MainActivity activity) {
        activity.findViewById(R.id.new_device_button).performClick();
        idle();
        // A single registered callback means exactly one scan is running.
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
    }

    /** Lets time pass as the screen does, a frame at a time. */
    private static void frames(int ms) {
        // Advances in 16 ms steps. For 3500 ms that is 219 steps, 3504 ms in all.
        for (int i = 0; i < ms; i += 16) ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void scanListsOnlySmartDLightsAndAddingOneSavesIt() {
        MainActivity activity = start();
        BluetoothAdapter.LeScanCallback scan = scanFromEmptyList(activity);
        Fragment scanTab = tab(activity, 0);
        // Only the first device should be listed. Each of the others differs from it in name, in
        // record and name case, or in device type.
        scan.onLeScan(device("AA:00:00:00:00:01", "SmartD-RGB", BluetoothDevice.DEVICE_TYPE_LE), -40, SMARTD_RECORD);
        scan.onLeScan(device("AA:00:00:00:00:02", "Lamp", BluetoothDevice.DEVICE_TYPE_LE), -40, SMARTD_RECORD);
        scan.onLeScan(device("AA:00:00:00:00:03", "smartd-rgb", BluetoothDevice.DEVICE_TYPE_LE), -40, OTHER_RECORD);
        scan.onLeScan(device("AA:00:00:00:00:04", "SmartD-RGB", BluetoothDevice.DEVICE_TYPE_CLASSIC), -40, SMARTD_RECORD);
        idle();
        RecyclerView list = list(scanTab);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("AA:00:00:00:00:01", text(row(list, 0), android.R.id.text2));
        // After 3 s the scan has stopped, because no scan callbacks remain registered.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        row(list, 0).performClick();
        // The typed name is stored in the record's type field, and the devices tab shows it as the
        // row's first line.
        answer("Desk");
        DeviceRecord saved = Realm.getDefaultInstance().where(DeviceRecord.class).findFirst();
        assertEquals("AA:00:00:00:00:01", saved.getAddress());
        assertEquals("Desk", saved.getType());
        RecyclerView devices = list(tab(activity, 2));
        assertEquals("Desk", text(row(devices, 0), android.R.id.text1));
    }

    @Test
    public void savedDeviceIsRenamedRemovedAndToggled() {
        // Both devices are in group Hall, so removing one can be checked against the group's
        // device list.
        DeviceGroup hall = saveGroup(null, "Hall", saveDevice("AA:00:00:00:00:01", "Desk"), saveDevice("AA:00:00:00:00:02", "Bed"));
        MainActivity activity = start();
        RecyclerView devices = list(tab(activity, 2));

        contextItem(activity, row(devices, 0), R.id.action_rename);
        answer("Desk lamp");
        devices = list(tab(activity, 2));
        assertEquals("Desk lamp", text(row(devices, 0), android.R.id.text1));
        assertEquals("Desk lamp", Realm.getDefaultInstance().where(DeviceRecord.class).equalTo("address", "AA:00:00:00:00:01").findFirst().getType());

        // Clears earlier service starts so that only the switch click's intent is counted.
        startedServices();
        row(devices, 1).findViewById(R.id.device_power_switch).performClick();
        List<Intent> sent = startedServices();
        assertEquals(1, sent.size());
        assertEquals("com.evvirio.ble.ACTION_POWER_TOGGLE", sent.get(0).getAction());
        assertEquals("AA:00:00:00:00:02", sent.get(0).getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS"));

        // Removing a device deletes it from Realm and from Hall. The groups tab then shows a count
        // starting with "1".
        contextItem(activity, row(devices, 0), R.id.action_remove);
        devices = list(tab(activity, 2));
        assertEquals(1, devices.getAdapter().getItemCount());
        assertEquals(1, Realm.getDefaultInstance().where(DeviceRecord.class).count());
        assertEquals("Bed", text(row(devices, 0), android.R.id.text1));
        assertEquals(1, hall.getDevices().size());
        assertTrue(text(row(list(tab(activity, 1)), 0), android.R.id.text2).startsWith("1"));

        devices = list(tab(activity, 2));
        row(devices, 0).performClick();
        // Only Bed is left, so the row click opens the control screen for the second address.
        Intent control = app.getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("AA:00:00:00:00:02", control.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS"));
    }

    @Test
    public void groupsAreAddedRenamedDeletedAndPoweredPerDevice() throws InterruptedException {
        DeviceRecord desk = saveDevice("AA:00:00:00:00:01", "Desk");
        DeviceRecord bed = saveDevice("AA:00:00:00:00:02", "Bed");
        // A profile group holding Desk already exists, yet the groups tab shows nothing, so the
        // profile group is not listed.
        saveGroup("DefaultProfile", "Profile", desk);
        MainActivity activity = start();
        Fragment groupsTab = tab(activity, 1);
        assertEquals(0, list(groupsTab).getAdapter().getItemCount());

        optionsItem(activity, R.id.action_add_group);
        // With an empty name the positive button is disabled, so no nameless group can be added.
        dialog().getInputEditText().setText("");
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        answer("Living room");
        optionsItem(activity, R.id.action_add_group);
        answer("Kitchen");
        RecyclerView groups = list(tab(activity, 1));
        assertEquals(2, groups.getAdapter().getItemCount());

        contextItem(activity, row(groups, 1), R.id.action_group_rename);
        answer("Hall");
        // After renaming one group to Hall and deleting the other, only Hall is left.
        contextItem(activity, row(groups, 0), R.id.action_group_delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        groups = list(tab(activity, 1));
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("Hall", text(row(groups, 0), android.R.id.text1));

        RecyclerView devices = list(tab(activity, 2));
        // Each device is put into the dialog's first group, which the check below shows is Hall.
        for (int i = 0; i < 2; i++) {
            contextItem(activity, row(devices, i), R.id.action_group);
            dialog().setSelectedIndices(new Integer[]{0});
            dialog().getActionButton(DialogAction.POSITIVE).performClick();
            idle();
        }
        DeviceGroup hall = Realm.getDefaultInstance().where(DeviceGroup.class).equalTo("name", "Hall").findFirst();
        assertEquals(2, hall.getDevices().size());
        groups = list(tab(activity, 1));
        assertTrue(text(row(groups, 0), android.R.id.text2).startsWith("2"));

        // Old starts are drained. The power-off intents arrive asynchronously, so the loop polls
        // for up to 100 × 20 ms for two of them, which come in the order Desk, then Bed.
        startedServices();
        row(groups, 0).findViewById(R.id.action_group_power_off).performClick();
        List<Intent> sent = new ArrayList<>();
        for (int i = 0; i < 100 && sent.size() < 2; i++) {
            Thread.sleep(20);
            sent.addAll(startedServices());
        }
        assertEquals(2, sent.size());
        assertEquals("com.evvirio.ble.ACTION_POWER_OFF", sent.get(0).getAction());
        assertArrayEquals(new String[]{"AA:00:00:00:00:01", "AA:00:00:00:00:02"}, new String[]{
                sent.get(0).getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS"), sent.get(1).getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS")});

        row(groups, 0).performClick();
        Intent open = app.getNextStartedActivity();
        assertEquals(DeviceGroupDetailActivity.class.getName(), open.getComponent().getClassName());
        // Clicking the group opens its detail screen, with the group's uuid as the id extra.
        assertEquals(hall.getUuid(), open.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_GROUP_ID"));
    }

    @Test
    public void groupScreenListsRenamesUngroupsAndOpensItsDevices() {
        DeviceRecord desk = saveDevice("AA:00:00:00:00:01", "Desk");
        DeviceRecord bed = saveDevice("AA:00:00:00:00:02", "Bed");
        DeviceGroup hall = saveGroup(null, "Hall", desk, bed);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceGroupDetailActivity.class)
                .putExtra("com.evvirio.ble.EXTRA_DEVICE_GROUP_ID", hall.getUuid());
        DeviceGroupDetailActivity activity = Robolectric.buildActivity(DeviceGroupDetailActivity.class, intent).setup().get();
        idle();
        // The detail list lives in the fragment tagged "DeviceGroupDetail".
        Fragment page = activity.getFragmentManager().findFragmentByTag("DeviceGroupDetail");
        RecyclerView list = list(page);
        assertEquals(2, list.getAdapter().getItemCount());

        contextItem(activity, row(list, 1), R.id.action_rename);
        answer("Bunk");
        // bed is a managed Realm object, so it shows the rename made through the screen without
        // being queried again.
        assertEquals("Bunk", bed.getType());
        // Ungrouping row 0 takes Desk out of Hall and leaves Bed as the only row.
        contextItem(activity, row(list, 0), R.id.action_ungroup);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        list = list(page);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, hall.getDevices().size());

        row(list, 0).performClick();
        Intent control = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), control.getComponent().getClassName());
        // The display-name extra carries the new name "Bunk".
        assertEquals("Bunk", control.getStringExtra("com.evvirio.ble.EXTRAS_DEVICE_DISP_NAME"));
        assertEquals("AA:00:00:00:00:02", control.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS"));
    }

    @Test
    public void scanRecordMatchesTheManufacturerRecordWhereverItStandsAndNothingElse() {
        // The controller is kept so the screen can be paused and resumed later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        BluetoothAdapter.LeScanCallback scan = scanFromEmptyList(activity);
        Fragment scanTab = tab(activity, 0);
        // afterName puts a name structure of length 4 before the same manufacturer structure.
        byte[] afterName = {2, 1, 6, 4, 9, 'L', 'E', 'D', 9, (byte) 0xFF, (byte) 0xC4, 1, 'S', 'm', 'a', 'r', 't', 'D'};
        // cutShort stops three bytes short of the eight data bytes its length declares.
        byte[] cutShort = {2, 1, 6, 9, (byte) 0xFF, (byte) 0xC4, 1, 'S', 'm', 'a'};
        // longer declares length 10, so the trailing zero becomes part of the structure.
        byte[] longer = {2, 1, 6, 10, (byte) 0xFF, (byte) 0xC4, 1, 'S', 'm', 'a', 'r', 't', 'D', 0};
        // afterEnd puts a zero-length structure before the manufacturer structure.
        byte[] afterEnd = {2, 1, 6, 0, 9, (byte) 0xFF, (byte) 0xC4, 1, 'S', 'm', 'a', 'r', 't', 'D'};
        scan.onLeScan(device("AA:00:00:00:00:01", "SmartD-RGB", BluetoothDevice.DEVICE_TYPE_LE), -40, afterName);
        scan.onLeScan(device("AA:00:00:00:00:02", "SmartD-RGB", BluetoothDevice.DEVICE_TYPE_LE), -40, cutShort);
        scan.onLeScan(device("AA:00:00:00:00:03", "SmartD-RGB", BluetoothDevice.DEVICE_TYPE_LE), -40, longer);
        scan.onLeScan(device("AA:00:00:00:00:04", "SmartD-RGB", BluetoothDevice.DEVICE_TYPE_LE), -40, afterEnd);
        idle();
        RecyclerView list = list(scanTab);
        // Only afterName is listed. The record may follow other structures, but its length must
        // match exactly and it must come before a zero-length one.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("AA:00:00:00:00:01", text(row(list, 0), android.R.id.text2));

        // Back on the scan tab with nothing in range: the old row goes and the empty text shows.
        list.requestLayout(); // laid out again at the window's size, not list()'s
        frames(3500);
        // Pausing and resuming around 3.5 s waits starts a new scan on the scan tab. After another
        // 3.5 s with no device found, the row is gone and the empty text shows.
        controller.pause().resume();
        frames(3500);
        assertEquals(0, list.getChildCount());
        TextView empty = scanTab.getView().findViewById(R.id.tv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_device_message), empty.getText().toString());
    }
}
