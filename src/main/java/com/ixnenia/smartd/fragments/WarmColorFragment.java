/*
 * Shows a circular brightness control whose arc and pointer colour blend from black toward a
 * yellow as the value rises. In editMode 1, a drag sends each new level straight to the device. In
 * any other mode, the level is stored in the DeviceProfile labelled profileName in Realm when the
 * drag ends. In mode 2, a level stored earlier is loaded when the view is built.
 */
package com.ixnenia.smartd.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvirio.model.DeviceProfile;
import com.devadvance.circularseekbar.CircularSeekBar;
import com.ixnenia.smartd.rgb_lighting.R;

import io.realm.Realm;

public class WarmColorFragment extends BaseDeviceFragment {
    private static final String TAG = WarmColorFragment.class.getSimpleName();

    /**
     * Endpoints for blendColor; setupViews sets them before the bar is used.
     */
    private int startColor;
    private int endColor;

    @Bind(R.id.seekbar_white_brightness)
    CircularSeekBar sbBrightness;

    /**
     * Blends each channel linearly from startColor to endColor and truncates the result to int.
     * Offset 0 gives startColor and 1 gives endColor. For example, a red of 0 blending to 255 at
     * offset 0.25 gives 63.75, which becomes 63. The result is fully opaque.
     */
    private int blendColor(float offset) {
        int red = (int) (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * offset);
        int green = (int) (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * offset);
        int blue = (int) (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * offset);
        return Color.rgb(red, green, blue);
    }

    private void setupViews() {
        startColor = 0xFF000000;
        endColor = ContextCompat.getColor(getActivity(), R.color.yellow_400);

        // The stored speed is treated as the brightness and shown only in mode 2, and only for a
        // profile whose level is 2.
        if (editMode == 2) {
            DeviceProfile profile = getRealm().where(DeviceProfile.class).equalTo("label", profileName).findFirst();
            if (profile != null && profile.getLevel() == 2) {
                int brightness = profile.getSpeed();
                // The offset is progress over max as a float: a progress of 50 with a max of 100
                // gives 0.5.
                int color = blendColor((float) brightness / sbBrightness.getMax());
                sbBrightness.setCircleProgressColor(color);
                sbBrightness.setPointerColor(color);
                sbBrightness.setProgress(brightness);
                Log.d(TAG, "get warm brightness= " + Integer.toString(brightness));
            }
        }

        // Attached last, so the setProgress call above does not reach seekBarListener.
        sbBrightness.setOnSeekBarChangeListener(seekBarListener);
    }

    private CircularSeekBar.OnCircularSeekBarChangeListener seekBarListener = new CircularSeekBar.OnCircularSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
            // Recolours the bar at the end of a drag and, outside mode 1, saves the final value.
            final int color = blendColor((float)circularSeekBar.getProgress() / circularSeekBar.getMax());
            circularSeekBar.setCircleProgressColor(color);
            circularSeekBar.setPointerColor(color);
            if (editMode != 1) {
                // store the brightness in the saved profile
                Realm realm = getRealm();
                DeviceProfile profile = realm.where(DeviceProfile.class).equalTo("label", profileName).findFirst();
                // With no stored profile there is nothing to update.
                if (profile == null) return;
                realm.beginTransaction();
                // Setting level to 2 is what setupViews later requires before it reads speed back
                // as the brightness.
                profile.setLevel(2);
                profile.setSpeed(circularSeekBar.getProgress());
                realm.copyToRealmOrUpdate(profile);
                realm.commitTransaction();
                Log.d(TAG, "set warm brightness= " + Integer.toString(circularSeekBar.getProgress()));
            }
        }

        @Override
        public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            Log.d(TAG, "onProgressChanged: "+Integer.toString(progress));
            final int color = blendColor((float)progress / circularSeekBar.getMax());
            circularSeekBar.setCircleProgressColor(color);
            circularSeekBar.setPointerColor(color);
            // In mode 1, each step is sent to the device at once. Any exception, including one
            // from a missing service, is caught and printed so the drag goes on.
            if (editMode == 1) {
                try {
                    getBluetoothService();
                    bluetoothService.setLevel(deviceAddress, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated.");

        super.onActivityCreated(savedInstanceState);
        // onCreateView already loaded the arguments. In mode 1, the service is also fetched here
        // so that drag updates can use it.
        loadArguments(getArguments());
        if (editMode == 1) {
            getBluetoothService();
        }
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
    }

    // Handle context menu selections
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // let the active fragment handle it only
        boolean active = getUserVisibleHint();
        // Only the visible fragment handles the item; the others return false so the selection can
        // go elsewhere.
        if (active) {
            String name = getResources().getResourceEntryName(item.getItemId());
            Log.d(TAG, "onContextItemSelected= " + name);

            return super.onContextItemSelected(item);
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView.");

        // Arguments must be read before setupViews, which depends on editMode and profileName.
        // onCreateView runs before onActivityCreated, so the later load there comes too late for
        // this.
        loadArguments(getArguments());
        // inflate our Views
        View rootView = inflater.inflate(R.layout.fragment_device_setting_warm_color, container, false);
        // inject
        ButterKnife.bind(this, rootView);

        setupViews();

        return rootView;
    }
}
