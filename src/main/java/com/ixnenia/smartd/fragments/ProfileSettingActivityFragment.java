/*
 * Lists the devices of the Realm group with uuid DefaultProfile and lets the user add stored
 * devices to it or remove them. onCreateView binds the RecyclerView and calls setupList, which
 * makes sure the group exists and attaches a DeviceListAdapter with handlers for power toggles and
 * row taps. The add action calls loadNewDevices to collect stored devices not yet in the group and
 * shows them in a multi-choice dialog. deviceSelectCallback then appends the chosen ones to the
 * group in a transaction on the host activity's Realm. The host must be a RealmActivity, since
 * these paths cast it to one.
 */
package com.ixnenia.smartd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvirio.model.DeviceGroup;
import com.evvirio.model.DeviceRecord;
import com.evvirio.ble.DeviceControlService;
import com.ixnenia.smartd.activities.DeviceControlActivity;
import com.ixnenia.smartd.activities.DeviceGroupDetailActivity;
import com.ixnenia.smartd.activities.RealmActivity;
import com.ixnenia.smartd.adapter.DeviceListAdapter;
import com.ixnenia.smartd.rgb_lighting.R;
import com.ixnenia.smartd.viewholder.DeviceViewHolder;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ProfileSettingActivityFragment extends Fragment {

    private static final String logTag = ProfileSettingActivityFragment.class.getName();

    @Bind (android.R.id.list) public RecyclerView itemListView;
    /**
     * The group's live device list, set by loadNewDevices. deviceSelectCallback writes to it, so
     * it must be loaded before the add dialog opens.
     */
    private RealmList<DeviceRecord> devices;
    /**
     * Candidates for the add dialog, rebuilt on each call to loadNewDevices. newDeviceNames and
     * newDeviceNameArray hold their labels at the same indices.
     */
    private ArrayList<DeviceRecord> newDevices = new ArrayList<>();
    private ArrayList<String> newDeviceNames = new ArrayList<>();
    private String[] newDeviceNameArray;
    private DeviceListAdapter adapter;

    /**
     * The indices in `which` point into newDevices. They match the dialog rows only because
     * newDeviceNameArray is built in the same loop, in the same order, in loadNewDevices.
     */
    private final MaterialDialog.ListCallbackMultiChoice deviceSelectCallback = new MaterialDialog.ListCallbackMultiChoice() {
        @Override public boolean onSelection(MaterialDialog dialog, Integer[] which,
              CharSequence[] text) {
            ((RealmActivity) getActivity()).getRealm().beginTransaction();
            // Appending to the managed RealmList changes stored data, so the loop must run inside
            // the transaction opened just above.
            for (Integer i : which) {
                devices.add(newDevices.get(i));
            }

            ((RealmActivity) getActivity()).getRealm().commitTransaction();

            // Redraws the list so the added rows appear.
            adapter.notifyDataSetChanged();
            return false;
        }
    };

    private void setupList() {
        setHasOptionsMenu(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // This Realm is separate from the host activity's Realm and is closed below, once the
        // group id has been read.
        Realm realm = Realm.getInstance(getActivity());
        RealmResults group = realm.where(DeviceGroup.class)
              .equalTo("uuid", "DefaultProfile")
              .findAll();

        String groupId;
        // If the group is missing, it is created here with the name DefaultProfile, so the later
        // lookup by uuid in loadNewDevices finds it.
        if (group.size() > 0) {
            DeviceGroup dg = (DeviceGroup) group.get(0);
            groupId = dg.getUuid();
        } else {
            DeviceGroup dg = new DeviceGroup();
            dg.setUuid("DefaultProfile");
            dg.setName("DefaultProfile");
            dg.setSelected(true);
            realm.beginTransaction();
            realm.copyToRealm(dg);
            realm.commitTransaction();
            // dg stays unmanaged after copyToRealm, so reading its uuid does not depend on the
            // Realm being open.
            groupId = dg.getUuid();
        }
        realm.close();

        Intent intent = new Intent();
        intent.putExtra("com.evvirio.ble.EXTRA_DEVICE_GROUP_ID", groupId);
        adapter = new DeviceListAdapter(getActivity(), 3, intent);
        adapter.setDeviceClickListener(new DeviceViewHolder.RowButtonListener() {

            @Override public void onButtonClick(android.view.View v, int pos) {
                Log.d(logTag, "powerToggleOnClick= " + Integer.toString(pos));
                // pos is the row whose button was pressed. Its item is treated as a DeviceRecord,
                // and the service is asked to toggle power at that device's address.
                DeviceRecord device = (DeviceRecord) adapter.getItem(pos);
                String deviceAddress = device.getAddress();

                Intent intent = new Intent(getActivity(), DeviceControlService.class);
                intent.setAction("com.evvirio.ble.ACTION_POWER_TOGGLE");
                intent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
                getActivity().startService(intent);
            }
        });
        adapter.setClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                // The adapter records which row was tapped, and the row's view type picks the
                // screen. Type 1 opens the group detail for a DeviceGroup, type 2 opens device
                // control for a DeviceRecord, and any other type does nothing.
                int pos = adapter.getSelectedPosition();
                Log.d(logTag, "onItemClick= " + Integer.toString(pos));
                int viewType = adapter.getItemViewType(pos);
                Object item = adapter.getSelectedItem();

                Intent intent;
                switch (viewType) {
                    case 1:
                        DeviceGroup group = (DeviceGroup) item;
                        intent = new Intent(getActivity(), DeviceGroupDetailActivity.class);
                        intent.putExtra("com.evvirio.ble.EXTRA_DEVICE_GROUP_ID",
                              group.getUuid());
                        startActivity(intent);

                        break;
                    case 2:
                        DeviceRecord deviceRecord = (DeviceRecord) item;
                        String mDeviceAddress = deviceRecord.getAddress();
                        String mDeviceName = deviceRecord.getName();
                        // A record with a null address opens nothing.
                        if (mDeviceAddress != null) {
                            intent = new Intent(getActivity(), DeviceControlActivity.class);
                            intent.putExtra("com.evvirio.ble.EXTRA_DEVICE_NAME", mDeviceName);
                            intent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS",
                                  mDeviceAddress);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });

        itemListView.setLayoutManager(layoutManager);
        itemListView.setAdapter(adapter);
    }

    private void showAddDeviceDialog() {
        // loadNewDevices also refreshes devices and the name array the dialog lists, so it must
        // run right before the dialog is built.
        if (loadNewDevices()) {
            // Passing null preselects no rows; the rows show the device types in
            // newDeviceNameArray.
            new MaterialDialog.Builder(getActivity()).title(R.string.dlg_title_add_to_profile)
                  .cancelable(true)
                  .positiveText(R.string.dialog_add)
                  .items(newDeviceNameArray)
                  .itemsCallbackMultiChoice(null, deviceSelectCallback)
                  .show();
        } else {
            new MaterialDialog.Builder(getActivity()).title(R.string.title_dlg_profile_group_empty)
                  .content(R.string.content_dlg_profile_group_empty)
                  .show();
        }
    }

    private boolean loadNewDevices() {
        //create new array list for new devices
        if (newDevices == null) {
            newDevices = new ArrayList<>();
        }
        newDevices.clear();
        if (newDeviceNames == null) {
            newDeviceNames = new ArrayList<>();
        }
        newDeviceNames.clear();
        //search saved devices
        RealmResults<DeviceRecord> result = ((RealmActivity) getActivity()).getRealm()
              .where(DeviceRecord.class)
              .findAll();
        DeviceGroup deviceGroup = ((RealmActivity) getActivity()).getRealm()
              .where(DeviceGroup.class)
              .equalTo("uuid", "DefaultProfile")
              .findFirst();
        // Relies on the DefaultProfile group existing, which setupList ensures when the view is
        // created.
        devices = deviceGroup.getDevices();
        // Each stored record not already in the group becomes a candidate, labelled by its type.
        // With records A, B and C and only B in the group, newDevices becomes [A, C] and the
        // method returns true.
        for (DeviceRecord device : result) {
            if (devices.contains(device)) {
                Log.d(logTag, "device already exist= " + device.getType());
            } else {
                Log.d(logTag, "new device found= " + device.getType());
                newDevices.add(device);
                newDeviceNames.add(device.getType());
            }
        }

        // newDevices always has as many entries as newDeviceNames, so an array sized from it is
        // filled in place by toArray.
        newDeviceNameArray = new String[newDevices.size()];
        newDeviceNames.toArray(newDeviceNameArray);
        return newDeviceNames.size() > 0;
    }

    /**
     * The position is captured when the context item is chosen and is used only if the user
     * confirms with the remove button.
     */
    private void confirmUngroup(final int position) {
        new MaterialDialog.Builder(getActivity()).title(R.string.msg_dlg_title_ungroup)
              .content(R.string.ungroup_alert_message)
              .cancelable(true)
              .positiveText(R.string.dialog_remove)
              .negativeText(R.string.dialog_cancel)
              .callback(new MaterialDialog.ButtonCallback() {
                  @Override public void onPositive(MaterialDialog dialog) {
                      adapter.removeDeviceFromGroup("DefaultProfile", position);
                      super.onPositive(dialog);
                  }
              })
              .show();
    }

    @Override public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_setting, container, false);
        ButterKnife.bind(this, v);

        setupList();

        return v;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile_setting, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The add action counts as handled; anything else goes to the superclass.
        boolean returnVal = true;

        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.action_add_device:
                showAddDeviceDialog();
                break;

            default:
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        boolean returnVal = false;

        // Only the visible fragment acts, on the row the adapter last marked as selected;
        // otherwise it returns false and leaves the item for others.
        if (getUserVisibleHint()) {
            int position = adapter.getSelectedPosition();

            switch (item.getItemId()) {
                case R.id.action_ungroup:
                    confirmUngroup(position);
                    returnVal = true;
                    break;

                default:
                    returnVal = super.onContextItemSelected(item);
                    break;
            }
        }

        return returnVal;
    }
}
