/*
 * Tests cover the profile buttons on the main screen's fourth tab, the profile device screen, the
 * profile editor and running a stored profile through Host. Profiles are DeviceProfile rows found
 * by label. The devices a profile runs on are the ones in the group whose uuid is
 * "DefaultProfile", and profileGroup() reads that group back after each change. Starting these
 * screens seeds the rows, so tests check that starting again adds no duplicates, and a run is
 * checked by the frames the Light records.
 */
package com.ixnenia.smartd.fragments;

import static com.ixnenia.smartd.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.devadvance.circularseekbar.CircularSeekBar;
import com.evvirio.model.DeviceGroup;
import com.evvirio.model.DeviceProfile;
import com.evvirio.model.DeviceRecord;
import com.ixnenia.smartd.DMEColorPicker;
import com.ixnenia.smartd.Host;
import com.ixnenia.smartd.Light;
import com.ixnenia.smartd.activities.MainActivity;
import com.ixnenia.smartd.activities.ProfileEditActivity;
import com.ixnenia.smartd.activities.ProfileSettingActivity;
import com.ixnenia.smartd.activities.SettingsActivity;
import com.ixnenia.smartd.rgb_lighting.R;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** The profile buttons, the profile's devices, editing a profile, and running one. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private ShadowApplication app;

    @Before
    public void setUp() {
        grant();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    private static DeviceGroup profileGroup() {
        // The group is queried on every call so each check sees the state after the screen's
        // latest writes.
        return Realm.getDefaultInstance().where(DeviceGroup.class).equalTo("uuid", "DefaultProfile").findFirst();
    }

    private MainActivity startOnProfiles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Selecting tab 3 brings up the profile buttons.
        tab(activity, 3);
        return activity;
    }

    @Test
    public void profileButtonsRunTheProfileOnEveryDeviceOfTheGroup() {
        DeviceRecord desk = saveDevice("AA:00:00:00:00:01", "Desk");
        DeviceRecord bed = saveDevice("AA:00:00:00:00:02", "Bed");
        MainActivity activity = startOnProfiles();
        // Starting a second time must not seed again: there are still four profiles and one
        // profile group.
        startOnProfiles();
        assertEquals(4, Realm.getDefaultInstance().where(DeviceProfile.class).count());
        assertEquals(1, Realm.getDefaultInstance().where(DeviceGroup.class).equalTo("uuid", "DefaultProfile").count());

        while (app.getNextStartedService() != null) ;
        activity.findViewById(R.id.btn_profile_get_up).performClick();
        idle();
        // With an empty profile group, the button shows the empty-device alert and starts no
        // service.
        assertEquals(activity.getString(R.string.empty_device_alert_title), dialog().getTitleView().getText().toString());
        assertEquals(null, app.getNextStartedService());

        // Realm writes need a transaction, so both devices are added to the group inside one.
        Realm.getDefaultInstance().beginTransaction();
        profileGroup().getDevices().add(desk);
        profileGroup().getDevices().add(bed);
        Realm.getDefaultInstance().commitTransaction();
        activity.findViewById(R.id.btn_profile_sleep).performClick();
        // One RUN_PROFILE intent is sent per device, in the group's order, and no third one
        // follows.
        Intent first = app.getNextStartedService(), second = app.getNextStartedService();
        assertEquals("com.evvirio.ble.ACTION_RUN_PROFILE", first.getAction());
        assertEquals("profileSleep", first.getStringExtra("com.evvirio.ble.EXTRA_PROFILE_NAME"));
        assertEquals("profileSleep", second.getStringExtra("com.evvirio.ble.EXTRA_PROFILE_NAME"));
        assertEquals("AA:00:00:00:00:02", second.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS"));
        assertEquals(null, app.getNextStartedService());
    }

    @Test
    public void profileDevicesAreAddedUngroupedAndToggled() {
        saveDevice("AA:00:00:00:00:01", "Desk");
        saveDevice("AA:00:00:00:00:02", "Bed");
        MainActivity main = startOnProfiles();
        optionsItem(main, R.id.action_show_group);
        Intent open = app.getNextStartedActivity();
        assertEquals(ProfileSettingActivity.class.getName(), open.getComponent().getClassName());

        // The settings screen is built from the intent the options item started.
        ProfileSettingActivity activity = Robolectric.buildActivity(ProfileSettingActivity.class, open).setup().get();
        idle();
        optionsItem(activity, R.id.action_add_device);
        // Choosing both devices in the dialog adds them to the profile group.
        dialog().setSelectedIndices(new Integer[]{0, 1});
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(2, profileGroup().getDevices().size());
        RecyclerView list = listOf(activity);
        assertEquals(2, list.getAdapter().getItemCount());

        while (app.getNextStartedService() != null) ;
        // The power switch on Bed's row sends a toggle for Bed's address.
        row(list, 1).findViewById(R.id.device_power_switch).performClick();
        Intent toggle = app.getNextStartedService();
        assertEquals("com.evvirio.ble.ACTION_POWER_TOGGLE", toggle.getAction());
        assertEquals("AA:00:00:00:00:02", toggle.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS"));

        // Ungrouping row 0 takes Desk out of the profile group, leaving Bed.
        contextItem(activity, row(list, 0), R.id.action_ungroup);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(1, profileGroup().getDevices().size());
        assertEquals("Bed", profileGroup().getDevices().get(0).getType());
        assertEquals(1, listOf(activity).getAdapter().getItemCount());
    }

    private static RecyclerView listOf(ProfileSettingActivity activity) {
        // The list is taken from the first support fragment and laid out so rows can be read.
        return laidOut(((ProfileSettingActivityFragment) activity.getSupportFragmentManager().getFragments().get(0)).itemListView);
    }


    /**
     * The profile id goes in the name extra, and visible() gives the views the sizes that the
     * touch coordinates rely on.
     */
    private static ProfileEditActivity edit(String profileId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)
                .putExtra("com.evvirio.ble.EXTRAS_PROFILE_NAME", profileId);
        ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().visible().get();
        idle();
        return activity;
    }



    @Test
    public void editingAProfileStoresColourWarmLevelAndLock() {
        saveDevice("AA:00:00:00:00:01", "Desk");
        MainActivity main = startOnProfiles();
        // a long press opens the editor, and its release does not also run the profile
        View working = main.findViewById(R.id.btn_profile_working);
        // A press is held past the long-press timeout plus 100 ms, then released.
        long down = SystemClock.uptimeMillis();
        working.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        working.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        Intent open = app.getNextStartedActivity();
        assertEquals("profileWork", open.getStringExtra("com.evvirio.ble.EXTRAS_PROFILE_NAME"));
        // Desk is not in the profile group, so running the profile would show the empty-device
        // alert. No dialog means the release did not run it.
        assertEquals(null, dialog());

        ProfileEditActivity activity = edit("profileWork");
        assertEquals(activity.getString(R.string.profile_working), activity.toolbarTitle.getText().toString());
        DMEColorPicker wheel = page(activity, 0).getView().findViewById(R.id.color_picker);
        // The wheel touch stores level 1 and puts the picked colour in the brightness field, which
        // is not white.
        touch(wheel, wheel.getWidth() / 2f + wheel.getWidth() / 8f, wheel.getHeight() / 3f);
        DeviceProfile profile = Realm.getDefaultInstance().where(DeviceProfile.class).equalTo("label", "profileWork").findFirst();
        assertEquals(1, profile.getLevel());
        assertEquals(wheel.getColor(), profile.getBrightness());
        assertNotEquals(Color.WHITE, profile.getBrightness());
        int colour = profile.getBrightness();
        // Clicking slot 1 and then adding red moves the wheel to red.
        page(activity, 0).getView().findViewById(R.id.custom_color_1).performClick();
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.action_add_red));
        assertEquals(Color.RED, wheel.getColor());

        CircularSeekBar bar = page(activity, 1).getView().findViewById(R.id.seekbar_white_brightness);
        // The right middle of the ring is a quarter turn, 25. It stores level 2 and keeps the 25
        // in the speed field.
        touch(bar, bar.getWidth(), bar.getHeight() / 2f);
        assertEquals(2, profile.getLevel());
        assertEquals(25, profile.getSpeed());

        // The lock switch on the toolbar saves the profile as locked.
        find(activity.toolbar, SwitchCompat.class).setChecked(true);
        assertTrue(profile.isLocked());

        // The reopened editor shows the colour stored by the wheel touch, not red, which shows
        // that filling slot 1 moved the wheel without saving it.
        ProfileEditActivity reopened = edit("profileWork");
        assertEquals(colour, ((DMEColorPicker) page(reopened, 0).getView().findViewById(R.id.color_picker)).getColor());
        assertEquals(25, ((CircularSeekBar) page(reopened, 1).getView().findViewById(R.id.seekbar_white_brightness)).getProgress());
        assertTrue(find(reopened.toolbar, SwitchCompat.class).isChecked());

        reopened.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, reopened.toolbar.getMenu().findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        // Up is taken towards the parent screen (Robolectric leaves navigateUpTo itself undone).
        assertTrue(reopened.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), reopened.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void aProfileThatIsNotStoredOpensWithNothingToSave() {
        // "profileGone" has no stored row, so the lock switch is disabled and the touches below
        // must store nothing.
        ProfileEditActivity activity = edit("profileGone");
        assertFalse(find(activity.toolbar, SwitchCompat.class).isEnabled());
        DMEColorPicker wheel = page(activity, 0).getView().findViewById(R.id.color_picker);
        touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 3f);
        CircularSeekBar bar = page(activity, 1).getView().findViewById(R.id.seekbar_white_brightness);
        touch(bar, bar.getWidth(), bar.getHeight() / 2f);
        assertEquals(0, Realm.getDefaultInstance().where(DeviceProfile.class).count());

        // profile devices on a fresh store: the profile group is made once, under its id
        Robolectric.buildActivity(ProfileSettingActivity.class).setup();
        // Building the screen a second time must not add a second group.
        Robolectric.buildActivity(ProfileSettingActivity.class).setup();
        assertEquals(1, Realm.getDefaultInstance().where(DeviceGroup.class).count());
        assertEquals(1, Realm.getDefaultInstance().where(DeviceGroup.class).equalTo("uuid", "DefaultProfile").count());
    }

    @Test
    public void runningAStoredProfileWritesItsColourToTheLight() throws Exception {
        // No device record is saved for this address; the command names the light directly.
        Light light = Light.smartD("AA:00:00:00:00:09");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The profile is written directly, with level 1 and its colour kept in the brightness
        // field.
        DeviceProfile profile = realm.copyToRealm(DeviceProfile.create("profileGetUp", "Get up"));
        profile.setLevel(1);
        profile.setBrightness(Color.rgb(200, 10, 0));
        realm.commitTransaction();

        // Running the profile for the address writes a POWER frame and then the colour frame {0,
        // 200, 10, 0}, laid out like rgbFrame in the control tests.
        Host.run(Host.command("com.evvirio.ble.ACTION_RUN_PROFILE", "AA:00:00:00:00:09")
                .putExtra("com.evvirio.ble.EXTRA_PROFILE_NAME", "profileGetUp"), 0);
        assertArrayEquals(new byte[]{0x24}, light.last(Light.POWER));
        assertArrayEquals(new byte[]{0, (byte) 200, 10, 0}, light.last(Light.WRITE));
    }
}
