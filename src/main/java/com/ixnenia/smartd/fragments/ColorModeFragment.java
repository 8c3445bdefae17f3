/*
 * Lets the user pick a light effect and its speed. In editMode 1 the choice is sent to the device
 * through bluetoothService; otherwise it is written into the DeviceProfile whose label is
 * profileName. Only editMode 2 loads that profile to seed the controls. Speed is kept as 2p+1 for
 * seek bar progress p, with label p+1, and the profile stores p in its saturation. A receiver,
 * registered from onResume to onPause, takes the device's color mode broadcasts and updates the
 * list and seek bar. onResume asks the device's controller for its state through getColor.
 */
package com.ixnenia.smartd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.realm.Realm;

import com.evvirio.ble.BleGattWrapper;
import com.evvirio.ble.ColorTypeAdapter;
import com.evvirio.ble.ColorLightController;
import com.evvirio.ble.LightEffect;
import com.evvirio.model.DeviceProfile;
import com.ixnenia.smartd.rgb_lighting.R;

public class ColorModeFragment extends BaseDeviceFragment {

    private static final String TAG = ColorModeFragment.class.getSimpleName();
    /**
     * Effect code of the chosen LightEffect; the profile stores it as hue.
     */
    private int colorMode;
    /**
     * Starts at 1. The seek bar writes odd values 2p+1, while a broadcast can set any byte value.
     */
    private int speed = 1;

    @Bind(android.R.id.list)
    ListView colorModeListView;
    @Bind(R.id.seekbar_speed)
    SeekBar sbSpeed;
    @Bind(android.R.id.text1)
    TextView tbSpeed;
    private ColorTypeAdapter adapter;

    private void setupViews() {

        // Profile values are read only when it is a level 2 profile; otherwise the defaults stay.
        if(editMode == 2) {
            Realm realm = getRealm();
            DeviceProfile profile = realm.where(DeviceProfile.class).equalTo("label", profileName).findFirst();
            if(profile != null && profile.getLevel() == 2) {
                // The byte cast keeps the low 8 bits with sign extension, so hue 144 (0x90)
                // becomes -112, matching the byte effect codes.
                colorMode = (byte) profile.getHue();
                // Saturation holds the seek bar index (see onStopTrackingTouch).
                speed = profile.getSaturation() * 2 + 1;
                Log.d(TAG, "profile= " + profile + "get colorMode= " + String.format("%02X",colorMode) + " speed=" + Integer.toString(speed));
            }
        }

        // Example: speed 7 gives progress 3 and label (7+1)/2 = 4.
        int progress = (speed - 1) / 2;
        sbSpeed.setProgress(progress);
        tbSpeed.setText(Integer.toString((speed + 1) / 2));

        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 2 gives speed 5 and label 3.
                speed = progress * 2 + 1;
                tbSpeed.setText(Integer.toString(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes only when the drag ends, not on every progress step. An exception is
                // logged.
                try {
                // editMode 1 drives the device directly; any other mode edits the stored profile.
                if(editMode == 1) {
                    bluetoothService.setColorMode(deviceAddress, colorMode, speed);

                } else {
                    Realm realm = getRealm();
                    DeviceProfile profile = realm.where(DeviceProfile.class).equalTo("label", profileName).findFirst();
                    // With no stored profile there is nothing to update.
                    if (profile == null) return;
                    // Changes to a Realm object must happen inside a write transaction that is
                    // committed afterwards.
                    realm.beginTransaction();
                    profile.setLevel(2);
                    profile.setHue(colorMode);
                    // Example: speed 5 stores (5-1)/2 = 2, the seek bar index.
                    profile.setSaturation((speed - 1) / 2);
                    realm.copyToRealmOrUpdate(profile);
                    realm.commitTransaction();
                    Log.d(TAG, "profile= " + profile + "set colorMode= " + String.format("%02X",colorMode) + " speed=" + Integer.toString(speed));
                }


                } catch (Exception e) {
                    Log.e(TAG, "speed not applied", e);
                }

            }
        });

        adapter = new ColorTypeAdapter(getActivity(), android.R.id.list);

        // Single choice mode plus the adapter's selected index show only one highlighted effect.
        colorModeListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        colorModeListView.setAdapter(adapter);
        colorModeListView.setClickable(true);
        colorModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

                // Click callbacks already run on the UI thread, where runOnUiThread runs the block
                // at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        adapter.setSelectedIndex(position);
                        adapter.notifyDataSetChanged();
                    }
                });


                // A Handler made on the main thread posts the lookup and write to run after this
                // click has been handled.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The list items are LightEffect objects from ColorTypeAdapter.
                            LightEffect effect = (LightEffect) parent.getItemAtPosition(position);
                            colorMode = effect.getEffectCode();
                            Log.d(TAG, "onItemSelected= " + Integer.toString(position) + " ColorMode= " + effect.getEffectName());
                            if(editMode == 1) {
                                bluetoothService.setColorMode(deviceAddress, colorMode, speed);

                            } else {
                                Realm realm = getRealm();
                                DeviceProfile profile = realm.where(DeviceProfile.class).equalTo("label", profileName).findFirst();
                                // With no stored profile there is nothing to update.
                                if (profile == null) return;
                                realm.beginTransaction();
                                profile.setLevel(2);
                                profile.setHue(colorMode);
                                profile.setSaturation((speed - 1) / 2);
                                realm.copyToRealmOrUpdate(profile);
                                realm.commitTransaction();
                                Log.d(TAG, "profile= " + profile + " set colorMode= " + String.format("%02X",colorMode) + " speed=" + Integer.toString(speed));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "color mode not applied", e);
                        }
                    }
                });
            }
        });

            // In editMode 1 the service is looked up once while the view is built, before any
            // click sends a command.
            if(editMode == 1) {
                getBluetoothService();
            }
    }

    private static IntentFilter buildIntentFilter() {
        // The filter is static and shared, so the two actions are added only while it is still
        // empty, not again on every onCreateView.
        if (INTENT_FILTER.countActions() == 0) {
            INTENT_FILTER.addAction("com.evvirio.ble.ACTION_GET_COLOR_MODE");
            INTENT_FILTER.addAction("com.evvirio.ble.BLE_SERVICE_READY");
        }
        return INTENT_FILTER;
    }

    /**
     * One filter shared by every instance; buildIntentFilter fills it.
     */
    private final static IntentFilter INTENT_FILTER = new IntentFilter();

    // Handles color mode reports and the service-ready event broadcast by the BLE service.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.evvirio.ble.ACTION_GET_COLOR_MODE".equalsIgnoreCase(action)) {
                // Both extras are read as bytes with a default of 0 when missing.
                colorMode = intent.getByteExtra("com.evvirio.ble.EXTRA_COLOR_MODE", (byte) 0);
                speed = intent.getByteExtra("com.evvirio.ble.EXTRA_COLOR_SPEED", (byte) 0);

                // Example: a speed of 0 gives progress (0-1)/2 = 0, since Java integer division
                // truncates toward zero, and label (0+1)/2 = 0.
                int progress = (speed - 1) / 2;
                sbSpeed.setProgress(progress);
                tbSpeed.setText(Integer.toString((speed + 1) / 2));

                for (int i = 0; i < adapter.getCount(); i++) {
                    LightEffect effect = adapter.getItem(i);
                    // Effect codes are compared with colorMode narrowed to a byte. If several
                    // items share the code, the last one stays selected.
                    if (effect.getEffectCode() == (byte) colorMode) {
                        adapter.setSelectedIndex(i);
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if ("com.evvirio.ble.BLE_SERVICE_READY".equalsIgnoreCase(action)) {

                // Only a fragment with no service yet fetches it and requests the device's current
                // color.
                if(bluetoothService == null) {
                    getBluetoothService();
                    if(bluetoothService != null) {
                        Log.w(TAG, "get device");
                        BleGattWrapper wrapper = bluetoothService.getDeviceConnection(deviceAddress);
                        if(wrapper != null) {
                            ColorLightController controller = (ColorLightController) wrapper;
                            controller.getColor();
                        }
                    }
                } else {
                    Log.w(TAG, "mBLEService = NULL!!");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView ");
        // The filter must hold its actions before onResume registers the receiver with it.
        buildIntentFilter();

        loadArguments(getArguments());
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_setting_color_mode, container, false);

        // Views must be bound before setupViews reads the seek bar, label and list.
        ButterKnife.bind(this, view);

        setupViews();
        return view;
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; the receiver is active only while the fragment
        // is resumed.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registered before getColor is called below, so a report sent in reply can reach the
        // receiver.
        getActivity().registerReceiver(receiver, INTENT_FILTER);
        super.onResume();
        getBluetoothService();
        if(bluetoothService != null) {
            BleGattWrapper wrapper = bluetoothService.getDeviceConnection(deviceAddress);
            if(wrapper != null) {
                // The connection is cast to ColorLightController to request the device's current
                // color.
                ColorLightController controller = (ColorLightController) wrapper;
                controller.getColor();
            }


        }
    }
}
