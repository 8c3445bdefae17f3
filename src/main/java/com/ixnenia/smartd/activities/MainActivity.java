/*
 * Hosts the device list screen: it shows either an empty-list fragment or a device filter
 * fragment, depending on whether Realm holds any DeviceRecord. It reacts to BLE connection
 * broadcasts with a progress dialog, an error alert or a power toast. The receiver is registered
 * in onResume with a static filter that is filled on first use, and unregistered in onPause, with
 * isReceiverRegistered tracking the state. onResume also runs the location permission check and
 * then the location settings check; the permission answer comes back through
 * onRequestPermissionsResult under request code 1. The receiver uses dialogs that onCreate builds,
 * so onCreate must run first.
 */
package com.ixnenia.smartd.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvirio.ble.BluetoothLeService;
import com.evvirio.model.DeviceRecord;
import com.ixnenia.smartd.fragments.DeviceFilterFragment;
import com.ixnenia.smartd.fragments.EmptyDeviceListFragment;
import com.ixnenia.smartd.rgb_lighting.R;

public class MainActivity extends RealmActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final IntentFilter bleIntentFilter = new IntentFilter();
    /**
     * Static, so every instance shares it; getBleActionFilter fills it only while it is empty, so
     * the actions are never added twice.
     */
    private static final IntentFilter bleActionFilter = new IntentFilter();
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    /**
     * Both fragments are created anew on each replaceFragments call; only the one whose replace
     * ran last stays in content_frame.
     */
    Fragment emptyListFragment;
    Fragment deviceFilterFragment;
    /**
     * Reused for every connection-failed broadcast; the receiver only swaps its title and message
     * before showing it.
     */
    private AlertDialog alertDialog;
    /**
     * The connecting broadcast shows it; the timeout, failed and action-completed broadcasts and
     * onPause dismiss it.
     */
    private ProgressDialog progressDialog;
    private BluetoothLeService bluetoothService;
    /**
     * Created lazily by checkLocationSettings and kept, so repeated checks reuse one dialog
     * instead of stacking new ones.
     */
    private AlertDialog locationDialog;
    // Code to manage Service lifecycle.
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.i(TAG, "onServiceConnected= " + componentName);
            // The cast only works for the local binder of a BluetoothLeService bound in the same
            // process.
            bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();
            // On failure the reference stays set and only an error is logged.
            if (!bluetoothService.isInitialized()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                return;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected= " + componentName);
            bluetoothService = null;
        }
    };
    /**
     * Guards unregisterReceiver in onPause, which throws if the receiver is not registered.
     */
    private boolean isReceiverRegistered = false;
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.w(TAG, "onReceive= " + action);
            // BC_CONNECTION_CONNECTED passes the filter but has no case here, so it has no effect,
            // just like BC_CONNECTION_DISCONNECTED.
            switch (action) {
                case "com.evvirio.ble.BC_CONNECTION_CONNECTING": {
                    final String address = intent.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS");
                    // The message is rebuilt on each connecting broadcast as the connecting text,
                    // a space, then the device address from the extra.
                    progressDialog.setMessage(getResources().getString(R.string.connecting) + " " + address);
                    progressDialog.show();
                    break;
                }
                case "com.evvirio.ble.BC_CONNECTION_TIMEOUT":
                    progressDialog.dismiss();
                    break;
                case "com.evvirio.ble.BC_CONNECTION_FAILED": {
                    progressDialog.dismiss();
                    alertDialog.setTitle(getString(R.string.dialog_title_connection_failed));
                    alertDialog.setMessage(getString(R.string.dialog_msg_connection_failed));
                    alertDialog.show();
                    break;
                }
                case "com.evvirio.ble.BC_CONNECTION_DISCONNECTED":
                    break;
                case "com.evvirio.ble.BC_ACTION_COMPLETED": {
                    final String extraAction = intent.getStringExtra("com.evvirio.ble.EXTRA_ACTION");
                    // Closes the connecting dialog only when it is on screen; an action can
                    // complete without one.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    switch (extraAction) {
                        case "com.evvirio.ble.ACTION_POWER_ON":
                        case "com.evvirio.ble.ACTION_POWER_OFF":
                        case "com.evvirio.ble.ACTION_POWER_TOGGLE": {
                            // A missing status extra reads as false, so the toast then reports
                            // power off.
                            final boolean status = intent.getBooleanExtra("com.evvirio.ble.EXTRA_POWER_STATUS", false);
                            Toast.makeText(context, status ? getString(R.string.toast_power_on) : getString(R.string.toast_power_off), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case "com.evvirio.ble.ACTION_RUN_PROFILE":
                            break;
                    }
                    break;
                }
            }
        }
    };
    /**
     * Always places the empty-list fragment first, then replaces it within the same transaction
     * when at least one DeviceRecord exists, so only the last replace counts on commit. Example:
     * zero records leave EmptyList and the onCreate title; three records show DeviceFilter and set
     * the title again.
     */
    private void replaceFragments(FragmentTransaction ft) {
        emptyListFragment = new EmptyDeviceListFragment();
        deviceFilterFragment = new DeviceFilterFragment();
        ft.replace(R.id.content_frame, emptyListFragment, "EmptyList");
        // Set title for toolbar based on list
        if (getRealm().allObjects(DeviceRecord.class).size() > 0) {
            ft.replace(R.id.content_frame, deviceFilterFragment, "DeviceFilter");
            setTitle(R.string.string_smartd);
        }
        // Complete the changes added above
        ft.commit();
    }
    /**
     * Called from onCreate after binding, because replaceFragments may call setTitle, which writes
     * to toolbarTitle.
     */
    private void showInitialFragments() {
        // Playwith animation
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Begin the transaction
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        replaceFragments(ft);
    }
    /**
     * The first call adds six connection actions; later calls see a non-zero count and return the
     * same filter unchanged.
     */
    private static IntentFilter getBleActionFilter() {
        if (bleActionFilter.countActions() == 0) {
            bleActionFilter.addAction("com.evvirio.ble.BC_CONNECTION_CONNECTING");
            bleActionFilter.addAction("com.evvirio.ble.BC_CONNECTION_CONNECTED");
            bleActionFilter.addAction("com.evvirio.ble.BC_CONNECTION_DISCONNECTED");
            bleActionFilter.addAction("com.evvirio.ble.BC_CONNECTION_TIMEOUT");
            bleActionFilter.addAction("com.evvirio.ble.BC_CONNECTION_FAILED");
            bleActionFilter.addAction("com.evvirio.ble.BC_ACTION_COMPLETED");
        }
        return bleActionFilter;
    }
    /**
     * Runtime permissions exist only from Android M, so on older versions nothing is checked, not
     * even location settings. The request code 1 must match the case in
     * onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                checkLocationSettings();
            }
        }
    }
    private void checkLocationSettings() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS or network location is enough; in that case any earlier warning dialog is closed.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (null != locationDialog)
                locationDialog.dismiss();
        } else {
            if (null == locationDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.location_disable_alert_message);
                builder.setTitle(R.string.location_disable_alert_title);
                builder.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Leaving the settings screen resumes this activity, and onResume runs the
                        // check again.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 789);
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                locationDialog = builder.create();
                locationDialog.show();
            } else if (!locationDialog.isShowing()) {
                locationDialog.show();
            }
        }
    }

    /**
     * Both setTitle overloads write to the custom toolbarTitle view, because onCreate hides the
     * action bar's own title.
     */
    @Override
    public void setTitle(int titleId) {
        toolbarTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Pops one back-stack entry when there is one; the activity finishes, with the slide
        // transition, only when the stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // Pop the back stack (if available)
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Must come before the toolbar calls, since binding is what fills toolbar and
        // toolbarTitle.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbarTitle.setText(R.string.string_smartd);
        // Create alert dialog
        alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, null).create();
        // Create progress dialog
        progressDialog = new ProgressDialog(this);
        // The user cannot dismiss the connecting dialog. Only the timeout, failed or
        // action-completed broadcasts close it, or leaving the activity.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Runs last, once toolbarTitle is bound, because replaceFragments may change the title.
        showInitialFragments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the empty options menu be displayed.
        return true;
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (isReceiverRegistered) {
            unregisterReceiver(bleReceiver);
            isReceiverRegistered = false;
        }
        // The broadcast that would close the connecting dialog is missed while away.
        progressDialog.dismiss();
        // The slide transition is applied only when the activity is finishing, not when it is
        // merely paused.
        if (isFinishing()) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationSettings();
                } else {
                    // After a denial an explanatory alert is shown; because
                    // checkLocationPermission runs on every onResume, the permission is asked for
                    // again next time.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(R.string.location_fail_alert_title);
                    alertDialogBuilder.setMessage(R.string.location_fail_alert_message);
                    alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
                    alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    alertDialogBuilder.show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        // Runs on every resume, so permission and location state are checked again after returning
        // from settings or other apps.
        checkLocationPermission();
        // Register Bluetooth receiver
        registerReceiver(bleReceiver, getBleActionFilter());
        isReceiverRegistered = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
