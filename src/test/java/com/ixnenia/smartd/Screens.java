/*
 * Performs what a user or the phone would do, for screen tests under Robolectric. grant sets up
 * permissions, Bluetooth LE and ButterKnife's debouncing before a test. saveDevice and saveGroup
 * write Realm records for the screens to list. tab and page switch a ViewPager and fetch the
 * fragment it shows. list and laidOut give RecyclerViews a fixed size so row can reach their
 * holders. touch, contextItem, optionsItem and answer each idle the main looper afterwards, so the
 * screen has reacted before the test looks.
 */
package com.ixnenia.smartd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvirio.model.DeviceGroup;
import com.evvirio.model.DeviceRecord;
import com.ixnenia.smartd.rgb_lighting.R;

import io.realm.Realm;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the tests do as a user does it: grant, save, tap, pick menu items, answer dialogs. */
public final class Screens {
    private Screens() {
    }

    /** A phone with Bluetooth LE whose user granted the app's permissions. ButterKnife's click
     * debouncing is a static flag that a test ending mid-debounce would leave off. */
    public static void grant() {
        // Setting the flag back to true keeps a click in this test from being swallowed because an
        // earlier test ended while the flag was off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    public static BluetoothDevice device(String address, String name, int type) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        return device;
    }

    public static DeviceRecord saveDevice(String address, String shownName) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The Bluetooth name is always SmartD-RGB, while shownName goes to the record. The record
        // returned is the managed copy.
        DeviceRecord record = realm.copyToRealm(DeviceRecord.create(device(address, "SmartD-RGB", BluetoothDevice.DEVICE_TYPE_LE), shownName));
        realm.commitTransaction();
        return record;
    }

    public static DeviceGroup saveGroup(String uuid, String name, DeviceRecord... devices) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        DeviceGroup group = new DeviceGroup();
        // A null uuid leaves whatever uuid a new DeviceGroup starts with.
        if (uuid != null) group.setUuid(uuid);
        group.setName(name);
        for (DeviceRecord device : devices) group.getDevices().add(device);
        // The group returned is the unmanaged object built here, not the copy that copyToRealm
        // writes.
        realm.copyToRealm(group);
        realm.commitTransaction();
        return group;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Selects a tab of the device list screen and returns its page. */
    public static Fragment tab(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        // Idling lets the fragment transaction for the chosen page run before the page is looked
        // up.
        idle();
        Fragment filter = activity.getFragmentManager().findFragmentByTag("DeviceFilter");
        // The pages live in the child fragment manager of the DeviceFilter fragment. Each carries
        // the tag FragmentPagerAdapter gives it, built from the pager's id and the position.
        return filter.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** Selects a page of an activity's own pager (the profile and device control screens). */
    public static Fragment page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        idle();
        // Unlike tab, these pages sit in the activity's own fragment manager.
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    public static RecyclerView list(Fragment page) {
        return laidOut(page.getView().findViewById(android.R.id.list));
    }

    public static RecyclerView laidOut(RecyclerView list) {
        // A fixed 720 by 1280 layout makes the list bind holders for its visible rows, which row
        // needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    public static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down at the same point 50 ms later, so the view gets a tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The first view of that type in the tree, such as the toolbar's power switch. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first in child order, checking a view before its children; returns null
        // when nothing in the tree matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View row(RecyclerView list, int position) {
        // Throws a NullPointerException when that position has no bound holder, so the list must
        // be laid out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A long press on the row, then the item of its context menu. */
    public static void contextItem(Activity activity, View row, int itemId) {
        // The long press comes first, as a user's would. The item is then delivered straight to
        // the activity as a context menu selection.
        row.performLongClick();
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId));
        idle();
    }

    public static void optionsItem(Activity activity, int itemId) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(itemId));
        idle();
    }

    public static MaterialDialog dialog() {
        // A ClassCastException follows if the latest dialog is of another kind.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the shown input dialog and presses its positive button. */
    public static void answer(String input) {
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }
}
