/*
 * Holds the bound service and a ready flag, which the binding callbacks and the GATT receiver both
 * update; getBluetoothService exposes the service only while both allow commands. onCreate reads
 * the light's identity from the intent and builds six pages whose fragments receive that identity
 * as arguments. It then registers the receiver and binds the service, whose connection callback
 * connects to the light. The receiver acts only on broadcasts for this light's address. onDestroy
 * reverses the setup: it unregisters the receiver, disconnects and closes the light, then unbinds.
 */
package com.ixnenia.smartd.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evvirio.ble.BluetoothLeService;
import com.evvirio.ble.ColorLightController;
import com.ixnenia.smartd.fragments.CameraColorPickerFragment;
import com.ixnenia.smartd.fragments.ColorModeFragment;
import com.ixnenia.smartd.fragments.MusicVisualizerFragment;
import com.ixnenia.smartd.fragments.RGBWStaticColorFragment;
import com.ixnenia.smartd.fragments.TimerFragment;
import com.ixnenia.smartd.fragments.WarmColorFragment;
import com.ixnenia.smartd.rgb_lighting.R;

import java.util.ArrayList;

/**
 * Controls one light, named by EXTRA_DEVICE_NAME and EXTRA_DEVICE_ADDRESS (and, from a group,
 * EXTRAS_DEVICE_DISP_NAME). It binds BluetoothLeService, connects to the light and hosts a tab per
 * device fragment. Once the light's services are discovered it broadcasts BLE_SERVICE_READY, and it
 * turns the light's colour-mode and RTC read replies into ACTION_GET_COLOR_MODE and ACTION_RTC_TIMER.
 */
public class DeviceControlActivity extends RealmActivity {
    private static final String TAG = DeviceControlActivity.class.getSimpleName();

    /**
     * These are filled from the intent in onCreate. The display name is null when the intent lacks
     * it.
     */
    private String deviceName;
    private String deviceAddress;
    private String deviceDisplayName;
    private BluetoothLeService bluetoothService;
    /** True once the light is connected and its services discovered. */
    private boolean ready = false;
    /**
     * addPage fills this list in tab order and the pager adapter indexes it, so tab i always shows
     * page i.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();
            // An uninitialised service is only logged; the connect call follows in both cases.
            if (!bluetoothService.isInitialized()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
            bluetoothService.connect(deviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing ready as well makes getBluetoothService return null until a new connection
            // is discovered.
            bluetoothService = null;
            ready = false;
        }
    };

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service broadcasts for every light, so events for other addresses are dropped. A
            // broadcast without the address extra is dropped too, because equals(null) is false.
            if (!deviceAddress.equals(intent.getStringExtra(BluetoothLeService.EXTRA_DEVICE_ADDRESS))) {
                return;
            }
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // ready is set before the broadcast, so fragments that react to BLE_SERVICE_READY
                // get a non-null service from getBluetoothService.
                ready = true;
                sendBroadcast(new Intent("com.evvirio.ble.BLE_SERVICE_READY"));
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                ready = false;
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                final String uuid = intent.getStringExtra(BluetoothLeService.EXTRA_SRC_CHARACTERISTIC);
                final byte[] data = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
                if (data == null) {
                    return;
                }
                // The length checks guard the indexed reads below, and shorter replies are
                // ignored. A null characteristic id fails equalsIgnoreCase, so it is ignored as
                // well.
                if (ColorLightController.LightUuids.colorModeUuid.equalsIgnoreCase(uuid) && data.length >= 2) {
                    // The frame setColorMode writes: mode, then speed.
                    Intent modeIntent = new Intent("com.evvirio.ble.ACTION_GET_COLOR_MODE");
                    // Both values go in as byte extras, so receivers must read them with
                    // getByteExtra.
                    modeIntent.putExtra("com.evvirio.ble.EXTRA_COLOR_MODE", data[0]);
                    modeIntent.putExtra("com.evvirio.ble.EXTRA_COLOR_SPEED", data[1]);
                    sendBroadcast(modeIntent);
                } else if (ColorLightController.LightUuids.rtcUuid.equalsIgnoreCase(uuid) && data.length >= 11) {
                    // The frame setRtcTimer writes: date and time in bytes 0 to 5, then on hour, on
                    // minute, off hour, off minute and the enable flag.
                    Intent timerIntent = new Intent("com.evvirio.ble.ACTION_RTC_TIMER");
                    timerIntent.putExtra(BluetoothLeService.EXTRA_SRC_CHARACTERISTIC, uuid);
                    timerIntent.putExtra("com.evvirio.ble.EXTRA_START_HOUR", data[6]);
                    timerIntent.putExtra("com.evvirio.ble.EXTRA_START_MIN", data[7]);
                    timerIntent.putExtra("com.evvirio.ble.EXTRA_END_HOUR", data[8]);
                    timerIntent.putExtra("com.evvirio.ble.EXTRA_END_MIN", data[9]);
                    // Any non-zero flag byte means the timer is enabled.
                    timerIntent.putExtra("com.evvirio.ble.EXTRA_TIMER_ON_OFF", data[10] != 0);
                    sendBroadcast(timerIntent);
                }
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener powerCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
            // Going through the getter means switch changes made before the light is ready send
            // nothing, while the switch still shows the new state.
            BluetoothLeService service = getBluetoothService();
            if (service == null) {
                return;
            }
            if (on) {
                service.powerOn(deviceAddress);
            } else {
                service.powerOff(deviceAddress);
            }
        }
    };

    /**
     * The bound service once the light is ready for commands, otherwise null.
     */
    public BluetoothLeService getBluetoothService() {
        // Example: the service is bound but the light's services are not yet discovered, so this
        // returns null.
        return ready ? bluetoothService : null;
    }

    /**
     * Every page gets the same arguments: edit mode 1 plus the light's name, address and display
     * name.
     */
    private void addPage(Fragment fragment, int title) {
        Bundle args = new Bundle();
        args.putInt("com.evvirio.ble.EXTRAS_EDIT_MODE", 1);
        args.putString("com.evvirio.ble.EXTRA_DEVICE_NAME", deviceName);
        args.putString("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
        args.putString("com.evvirio.ble.EXTRAS_DEVICE_DISP_NAME", deviceDisplayName);
        fragment.setArguments(args);
        fragments.add(fragment);
        // The tab is added in the same step as the fragment, which keeps the tabs and the
        // fragments list aligned.
        tabLayout.addTab(tabLayout.newTab().setCustomView(LayoutInflater.from(this).inflate(R.layout.layout_tab_action_item, null)).setText(title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display name is absent when the screen is not opened from a group, and the toolbar
        // title then falls back to deviceName.
        deviceName = getIntent().getStringExtra("com.evvirio.ble.EXTRA_DEVICE_NAME");
        deviceAddress = getIntent().getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS");
        deviceDisplayName = getIntent().getStringExtra("com.evvirio.ble.EXTRAS_DEVICE_DISP_NAME");

        setContentView(R.layout.activity_profile_edit);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText(deviceDisplayName != null ? deviceDisplayName : deviceName);

        tabLayout = (TabLayout) findViewById(android.R.id.tabs);
        // Six whole labels do not fit a narrow screen's fixed tabs.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        addPage(new RGBWStaticColorFragment(), R.string.title_func_tab_color);
        addPage(new WarmColorFragment(), R.string.title_func_tab_warm);
        addPage(new ColorModeFragment(), R.string.title_func_tab_effect);
        addPage(new CameraColorPickerFragment(), R.string.title_func_tab_camera);
        addPage(new MusicVisualizerFragment(), R.string.title_func_tab_music);
        addPage(new TimerFragment(), R.string.title_func_tab_timer);
        // The adapter is attached only after all six pages are added, because getCount reads the
        // list's size.
        viewPager.setAdapter(new ControlPagerAdapter(getFragmentManager()));
        // These two listeners keep the pager and the tabs in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // The receiver is registered before binding, so the discovery broadcast that follows the
        // connect call has a listener.
        registerReceiver(gattReceiver, BluetoothLeService.getIntentFilter());
        bindService(new Intent(this, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_control, menu);
        // The menu item's action view must be a SwitchCompat, or the cast fails.
        SwitchCompat powerSwitch = (SwitchCompat) MenuItemCompat.getActionView(menu.findItem(R.id.device_power_switch));
        powerSwitch.setOnCheckedChangeListener(powerCheckListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first, so the disconnect events caused below are not
        // handled by this finishing activity.
        unregisterReceiver(gattReceiver);
        // The service is null if it was never bound or has disconnected; then only unbinding
        // happens. Disconnect and close act only on this light's address.
        if (bluetoothService != null) {
            bluetoothService.disconnect(deviceAddress);
            bluetoothService.close(deviceAddress);
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * The adapter is an inner class so it can read the activity's fragments list.
     */
    class ControlPagerAdapter extends FragmentPagerAdapter {
        ControlPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
