/*
 * Base for fragments that work on one device or profile. Subclasses call loadArguments to fill the
 * device or profile fields from a Bundle. They reach the host activity's Bluetooth service and
 * Realm through the two getters, and the service is looked up once and then cached.
 */
package com.ixnenia.smartd.fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.evvirio.ble.BluetoothLeService;
import com.ixnenia.smartd.activities.DeviceControlActivity;
import com.ixnenia.smartd.activities.RealmActivity;

import io.realm.Realm;

public abstract class BaseDeviceFragment extends Fragment {
    private static final String TAG = BaseDeviceFragment.class.getSimpleName();

    protected String deviceName;
    protected String deviceAddress;
    protected String deviceDisplayName;
    protected String profileName;
    protected BluetoothLeService bluetoothService;
    protected int editMode; // 1: device arguments are loaded, otherwise the profile name

    public BaseDeviceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requires non-null args. If the edit-mode key is absent, editMode keeps its earlier value (0
     * on a new fragment), so only the profile name is read. In mode 1 the three device strings are
     * read only when the address key exists, and a missing name or display name becomes null.
     */
    protected void loadArguments(Bundle args) {
        if (args.containsKey("com.evvirio.ble.EXTRAS_EDIT_MODE")) {
            editMode = args.getInt("com.evvirio.ble.EXTRAS_EDIT_MODE");
        }
        if (editMode == 1) {
            if (args.containsKey("com.evvirio.ble.EXTRA_DEVICE_ADDRESS")) {
                deviceName = args.getString("com.evvirio.ble.EXTRA_DEVICE_NAME");
                deviceAddress = args.getString("com.evvirio.ble.EXTRA_DEVICE_ADDRESS");
                deviceDisplayName = args.getString("com.evvirio.ble.EXTRAS_DEVICE_DISP_NAME");
            }
        } else {
            if (args.containsKey("com.evvirio.ble.EXTRAS_PROFILE_NAME")) {
                profileName = args.getString("com.evvirio.ble.EXTRAS_PROFILE_NAME");
            }
        }
    }

    protected BluetoothLeService getBluetoothService() {
        // Returns null while detached or hosted by another activity type, and since nothing is
        // cached then, the lookup runs again on the next call.
        if (bluetoothService == null && getActivity() instanceof DeviceControlActivity) {
            bluetoothService = ((DeviceControlActivity) getActivity()).getBluetoothService();
        }
        return bluetoothService;
    }

    public Realm getRealm() {
        // Requires an attached host that is a RealmActivity, otherwise the cast fails.
        return ((RealmActivity) getActivity()).getRealm();
    }
}
