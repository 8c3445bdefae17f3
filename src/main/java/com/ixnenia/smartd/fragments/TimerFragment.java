/*
 * Lets the user pick a daily start and end time plus an on/off flag for a light's clock timer, and
 * sends them to the device over Bluetooth LE. Arrow buttons step the four time fields through
 * shared up and down listeners, which redraw the matching label and turn the switch on; the switch
 * listener keeps timerOn in step. While the fragment is resumed, a broadcast receiver is
 * registered. On resume, the fragment asks the connected ColorLightController for its current
 * timer, and the receiver copies the reply into the fields and labels. The save button sends the
 * fields together with the current date.
 */
package com.ixnenia.smartd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvirio.RepeatingTouchListener;
import com.evvirio.ble.BleGattWrapper;
import com.evvirio.ble.ColorLightController;
import com.ixnenia.smartd.rgb_lighting.R;

import java.util.Date;

public class TimerFragment extends BaseDeviceFragment {

    public interface Host {
    }

    private static final String TAG = TimerFragment.class.getSimpleName();

    @Bind(R.id.tvStartTimeHour)
    TextView tvStartTimeHour;
    @Bind(R.id.tvStartTimeMin)
    TextView tvStartTimeMin;
    @Bind(R.id.btnStartTimeUp)
    ImageButton btnStartTimeUp;
    @Bind(R.id.btnStartTimeUp2)
    ImageButton btnStartTimeUp2;
    @Bind(R.id.btnStartUpDown)
    ImageButton btnStartTimeDown;
    @Bind(R.id.btnStartUpDown2)
    ImageButton btnStartTimeDown2;

    @Bind(R.id.tvEndTimeHour)
    TextView tvEndTimeHour;
    @Bind(R.id.tvEndTimeMin)
    TextView tvEndTimeMin;
    @Bind(R.id.btnEndTimeUp)
    ImageButton btnEndTimeUp;
    @Bind(R.id.btnEndTimeUp2)
    ImageButton btnEndTimeUp2;
    @Bind(R.id.btnEndTimeDown)
    ImageButton btnEndTimeDown;
    @Bind(R.id.btnEndTimeDown2)
    ImageButton btnEndTimeDown2;

    @Bind(R.id.btnTimerSave)
    Button btnTimerSave;

    @Bind(R.id.switch_timerOnOff)
    Switch switchTimerOnOff;

    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    /**
     * Mirrors the switch. It is read by the save button and overwritten when the device reports
     * its timer.
     */
    private boolean timerOn = false;

    /**
     * Shared by all four up arrows and told apart by view id. Hours wrap from 23 to 0. Minutes
     * move in steps of 5 and wrap from 55 to 0: 55 becomes 60 and is then reset to 0.
     */
    public View.OnClickListener upClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            synchronized (this) {
                int viewId = v.getId();
                if (viewId == R.id.btnStartTimeUp) {
                    if (startHour <= 23) startHour++;
                    if (startHour == 24) startHour = 0;
                    tvStartTimeHour.setText(String.format("%02d", startHour));
                } else if (viewId == R.id.btnStartTimeUp2) {
                    // A minute value from the device that is not a multiple of 5, such as 57, is
                    // not increased and drops straight to 0.
                    if (startMinute <= 55) startMinute += 5;
                    if (startMinute > 55) startMinute = 0;
                    tvStartTimeMin.setText(String.format("%02d", startMinute));
                } else if (viewId == R.id.btnEndTimeUp) {
                    if (endHour <= 23) endHour++;
                    if (endHour == 24) endHour = 0;
                    tvEndTimeHour.setText(String.format("%02d", endHour));
                } else if (viewId == R.id.btnEndTimeUp2) {
                    if (endMinute <= 55) endMinute += 5;
                    if (endMinute > 55) endMinute = 0;
                    tvEndTimeMin.setText(String.format("%02d", endMinute));
                }

                // Any time change turns the switch on, and through its listener this also sets
                // timerOn to true.
                switchTimerOnOff.setChecked(true);
            }
        }
    };

    /**
     * Mirror of the up listener for the four down arrows. Hours wrap from 0 to 23. Minutes drop by
     * 5 and wrap below 0 to 55: 3 becomes -2 and is then set to 55.
     */
    public View.OnClickListener downClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            synchronized (this) {
                int viewId = v.getId();
                // These are the ids bound to btnStartTimeDown and btnStartTimeDown2.
                if (viewId == R.id.btnStartUpDown) {
                    if (startHour >= 0) startHour--;
                    if (startHour < 0) startHour = 23;
                    tvStartTimeHour.setText(String.format("%02d", startHour));
                } else if (viewId == R.id.btnStartUpDown2) {
                    if (startMinute >= 0) startMinute -= 5;
                    if (startMinute < 0) startMinute = 55;
                    tvStartTimeMin.setText(String.format("%02d", startMinute));
                } else if (viewId == R.id.btnEndTimeDown) {
                    if (endHour >= 0) endHour--;
                    if (endHour < 0) endHour = 23;
                    tvEndTimeHour.setText(String.format("%02d", endHour));
                } else if (viewId == R.id.btnEndTimeDown2) {
                    if (endMinute >= 0) endMinute -= 5;
                    if (endMinute < 0) endMinute = 55;
                    tvEndTimeMin.setText(String.format("%02d", endMinute));
                }

                switchTimerOnOff.setChecked(true);
            }
        }
    };

    private void setupViews() {
        // Each arrow gets a RepeatingTouchListener wrapping the up or down listener instead of a
        // plain click listener. Because the wrapped listener checks the view id, one instance
        // serves four buttons.
        btnStartTimeUp.setOnTouchListener(new RepeatingTouchListener(400, 100, upClickListener));
        btnStartTimeUp2.setOnTouchListener(new RepeatingTouchListener(400, 100, upClickListener));
        btnStartTimeDown.setOnTouchListener(new RepeatingTouchListener(400, 100, downClickListener));
        btnStartTimeDown2.setOnTouchListener(new RepeatingTouchListener(400, 100, downClickListener));
        btnEndTimeUp.setOnTouchListener(new RepeatingTouchListener(400, 100, upClickListener));
        btnEndTimeUp2.setOnTouchListener(new RepeatingTouchListener(400, 100, upClickListener));
        btnEndTimeDown.setOnTouchListener(new RepeatingTouchListener(400, 100, downClickListener));
        btnEndTimeDown2.setOnTouchListener(new RepeatingTouchListener(400, 100, downClickListener));

        // Installed before the times are reset, so later setChecked calls, from the arrows or from
        // the receiver, keep timerOn updated.
        switchTimerOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                timerOn = isChecked;
            }
        });

        // Each time the layout is created, the times start at 00:00 until the device reports its
        // timer.
        startHour = 0;
        startMinute = 0;
        endHour = 0;
        endMinute = 0;

        tvStartTimeHour.setText(String.format("%02d", startHour));
        tvStartTimeMin.setText(String.format("%02d", startMinute));
        tvEndTimeHour.setText(String.format("%02d", endHour));
        tvEndTimeMin.setText(String.format("%02d", endMinute));
    }

    /**
     * Shared by every instance of the fragment and filled only once.
     */
    private static final IntentFilter intentFilter = new IntentFilter();

    private static IntentFilter buildIntentFilter() {
        // Intent filter for GATT
        if (intentFilter.countActions()==0) {
            intentFilter.addAction("com.evvirio.ble.ACTION_RTC_TIMER");
            intentFilter.addAction("com.evvirio.ble.BLE_SERVICE_READY");
        }
        return intentFilter;
    }

    /**
     * Handles two broadcasts. The first is a timer reply for the RTC characteristic. The second is
     * a notice that the BLE service is ready, after which the receiver looks up the service and
     * asks the device for its timer.
     */
    private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.evvirio.ble.ACTION_RTC_TIMER".equalsIgnoreCase(action)) {
                String uuid = intent.getStringExtra("com.evvirio.bluetooth.le.EXTRA_SRC_CHARACTERISTIC");
                // Replies from any other characteristic are ignored.
                if (com.evvirio.ble.ColorLightController.LightUuids.rtcUuid.equalsIgnoreCase(uuid)) {
                    // Each value arrives as a byte, and a missing extra reads as 0. Anything out
                    // of range becomes 0: an hour of 24 and a byte of -1 both give 0.
                    startHour = intent.getByteExtra("com.evvirio.ble.EXTRA_START_HOUR", (byte)0);
                    if (startHour < 0 || startHour > 23) startHour = 0;
                    startMinute = intent.getByteExtra("com.evvirio.ble.EXTRA_START_MIN", (byte)0);
                    if (startMinute < 0 || startMinute > 59) startMinute = 0;
                    endHour = intent.getByteExtra("com.evvirio.ble.EXTRA_END_HOUR", (byte)0);
                    if (endHour < 0 || endHour > 23) endHour = 0;
                    endMinute = intent.getByteExtra("com.evvirio.ble.EXTRA_END_MIN", (byte)0);
                    if (endMinute < 0 || endMinute > 59) endMinute = 0;
                    timerOn = intent.getBooleanExtra("com.evvirio.ble.EXTRA_TIMER_ON_OFF", false);

                    tvStartTimeHour.setText(String.format("%02d", startHour));
                    tvStartTimeMin.setText(String.format("%02d", startMinute));
                    tvEndTimeHour.setText(String.format("%02d", endHour));
                    tvEndTimeMin.setText(String.format("%02d", endMinute));
                    // Setting the switch also runs its listener, which stores the same value into
                    // timerOn again.
                    switchTimerOnOff.setChecked(timerOn);
                }
            } else if ("com.evvirio.ble.BLE_SERVICE_READY".equalsIgnoreCase(action)) {
                // The connection is fetched and the timer requested only when no service was held
                // yet.
                if (bluetoothService == null) {
                    getBluetoothService();
                    if (bluetoothService != null) {
                        Log.w(TAG, "get device");
                        BleGattWrapper gatt = bluetoothService.getDeviceConnection(deviceAddress);
                        if (gatt != null ) {
                            ((ColorLightController)gatt).getRtc();
                        }
                    }
                } else {
                    Log.w(TAG, "mBLEService = NULL!!");
                }
            }
        }
    };

    @OnClick({R.id.tvStartTimeHour, R.id.tvStartTimeMin})
    public void btnClick() {
    }

    @OnClick(R.id.btnTimerSave)
    public void btnTimerSaveOnClick() {
        // Refreshes bluetoothService before looking up the connection for deviceAddress.
        getBluetoothService();
        BleGattWrapper gatt = bluetoothService != null ? bluetoothService.getDeviceConnection(deviceAddress) : null;
        // Without a connected light nothing is sent, and the user is told so.
        if (gatt == null) {
            Toast.makeText(getActivity(), R.string.dialog_msg_connection_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ((ColorLightController) gatt).setRtcTimer(new Date(), startHour, startMinute, endHour, endMinute, timerOn);

        Toast.makeText(getActivity(), R.string.time_sync_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host reference is kept only if the activity implements Host; onDetach clears it.
        if (context instanceof Host)
            host = (Host) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu, and the fragment adds none of its own.
        menu.clear();
        Log.d("Morgan", "over menu");
    }

    private TimerFragment.Host host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Fills the shared filter before onResume registers the receiver with it.
        buildIntentFilter();

        final Bundle bundle = getArguments();
        loadArguments(bundle);

        // inflate our Views
        View rootView = inflater.inflate(R.layout.dme_timer_layout, container, false);

        // Notify activity of action bar menu & handling
        setHasOptionsMenu(true);

        // inject
        ButterKnife.bind(this, rootView);

        // Must come after ButterKnife.bind, because setupViews uses the bound views.
        setupViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume, so broadcasts stop reaching the views while
        // the fragment is paused.
        getActivity().unregisterReceiver(timerReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registered before the timer is requested, so the device's reply can reach the receiver.
        getActivity().registerReceiver(timerReceiver, intentFilter);
        super.onResume();
        getBluetoothService();
        if (bluetoothService != null) {
            BleGattWrapper gatt = bluetoothService.getDeviceConnection(deviceAddress);
            if (gatt != null) ((ColorLightController)gatt).getRtc();
        }
    }
}
