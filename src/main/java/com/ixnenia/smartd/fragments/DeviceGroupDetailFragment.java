/*
 * Lists the members of one device group in a RecyclerView and lets the user open, rename or
 * ungroup them. onCreate casts the host to DeviceGroupDetailActivity and opens a Realm that
 * onDestroy closes. onCreateView binds the list and calls setupList, which reads the group id from
 * the host and builds a DeviceListAdapter around it. Clicks and context-menu actions all read the
 * adapter's selected position, then branch on its view type (1 for a group, 2 for a device).
 * Dialogs write changes back through the adapter.
 */
package com.ixnenia.smartd.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvirio.model.DeviceGroup;
import com.evvirio.model.DeviceRecord;
import com.ixnenia.smartd.activities.DeviceControlActivity;
import com.ixnenia.smartd.activities.DeviceGroupDetailActivity;
import com.ixnenia.smartd.adapter.DeviceListAdapter;
import com.ixnenia.smartd.rgb_lighting.R;

import io.realm.Realm;

public class DeviceGroupDetailFragment extends Fragment
{
    private static String TAG = DeviceGroupDetailFragment.class.getName();

    @Bind(android.R.id.list)                RecyclerView recyclerView;

    /**
     * This holds the host cast in onCreate, so the fragment can only run inside a
     * DeviceGroupDetailActivity; any other host fails with a ClassCastException.
     */
    private DeviceGroupDetailActivity activity;
    private RecyclerView.LayoutManager layoutManager;

    private DeviceListAdapter adapter;
    /**
     * Set in setupList from the host and used by confirmUngroup, so setupList must run before any
     * ungroup dialog.
     */
    private String groupId;
    /**
     * Opened in onCreate and closed in onDestroy, so it spans the fragment's whole life.
     */
    private Realm realm;

    /**
     * position is fixed when the dialog opens. Cancelling or the negative button leaves the group
     * unchanged.
     */
    private void confirmUngroup(final int position)
    {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title(R.string.msg_dlg_title_ungroup)
                .content(R.string.ungroup_alert_message)
                .cancelable(true)
                .positiveText(R.string.dialog_remove).negativeText(R.string.dialog_cancel).callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback()
        {
            @Override
            public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog)
            {
                adapter.removeDeviceFromGroup(groupId, position);
                super.onPositive(dialog);
            }
        })
                .show();
    }

    /**
     * text pre-fills the input. Names longer than 100 characters are flagged in the red_500
     * colour.
     */
    private void showRenameDialog(final int position, String text)
    {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title(R.string.msg_dlg_title_rename_group)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputMaxLengthRes(100, R.color.red_500)
                .cancelable(true)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .input(getResources().getString(R.string.msg_dlg_input_group_name), text, new com.afollestad.materialdialogs.MaterialDialog.InputCallback()
                {
                    @Override
                    public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence input)
                    {
                        // The view type is read when the user confirms, not when the dialog
                        // opened. Any type other than 1 or 2 makes OK do nothing.
                        int nType = adapter.getItemViewType(position);

                        // 2 = device item, 1 = group item
                        if (nType == 2)
                        {
                            adapter.renameDevice(position, input.toString());
                        } else if (nType == 1)
                        {
                            adapter.renameGroup(position, input.toString());
                        }
                    }
                })
                .show();

    }

    private void setupList()
    {
        // This Intent is never started; it only carries the group id into the adapter under the
        // same extra key the host uses.
        Intent intent = new Intent();
        groupId = activity.getGroupId();
        intent.putExtra("com.evvirio.ble.EXTRA_DEVICE_GROUP_ID", activity.getGroupId());
        adapter = new DeviceListAdapter(getActivity(), 3, intent);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adapter.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The clicked view v is ignored. The handler relies on the adapter having recorded
                // the selected position before calling this listener.
                int nIndex = adapter.getSelectedPosition();
                Log.d(TAG, "onItemClick= " + Integer.toString(nIndex));

                int nType = adapter.getItemViewType(nIndex);

                Object obj = adapter.getSelectedItem();

                switch (nType)
                {
                    // A group row opens another DeviceGroupDetailActivity for that group's uuid,
                    // so groups can be browsed one inside another.
                    case 1:
                    {
                        DeviceGroup group = (DeviceGroup) obj;
                        Intent intent = new Intent(getActivity(), DeviceGroupDetailActivity.class);
                        intent.putExtra("com.evvirio.ble.EXTRA_DEVICE_GROUP_ID", group.getUuid());
                        startActivity(intent);
                        break;
                    }
                    case 2:
                    {
                        DeviceRecord device = (DeviceRecord) obj;
                        // Only a device with a non-null record and address opens
                        // DeviceControlActivity. Otherwise the click does nothing.
                        if (device != null)
                        {
                            final String deviceAddress = device.getAddress();
                            final String deviceName = device.getName();
                            final String deviceType = device.getType();

                            if (deviceAddress != null)
                            {
                                final Intent intent = new Intent(getActivity(), DeviceControlActivity.class);
                                intent.putExtra("com.evvirio.ble.EXTRA_DEVICE_NAME", deviceName);
                                // The device type is passed under the display-name key.
                                intent.putExtra("com.evvirio.ble.EXTRAS_DEVICE_DISP_NAME", deviceType);
                                intent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
                                startActivity(intent);
                            }
                        }
                        break;
                    }
                }
            }
        });

        // init the list view
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Log.d(TAG, "onContextItemSelected= " + getResources().getResourceName(item.getItemId()));

        boolean bHandled = false;

        // When the fragment is not marked user-visible, the method returns false without acting.
        if (getUserVisibleHint())
        {
            int nIndex = adapter.getSelectedPosition();

            switch (item.getItemId())
            {
                case R.id.action_rename:
                {
                    // The rename dialog is pre-filled with the record's type, the same value the
                    // click handler passes as the display name.
                    DeviceRecord info = (DeviceRecord) adapter.getItem(adapter.getSelectedPosition());
                    showRenameDialog(nIndex, info.getType());

                    bHandled = true;
                    break;
                }
                case R.id.action_ungroup:
                {
                    // The toast appears at once, before the user confirms; the removal itself
                    // waits for the dialog's positive button.
                    Toast.makeText(getActivity(), "Ungroup", Toast.LENGTH_LONG).show();
                    confirmUngroup(nIndex);
                    bHandled = true;
                    break;
                }
                default:
                {
                    // Unknown items go to the superclass, whose result is returned unchanged.
                    bHandled = super.onContextItemSelected(item);
                    break;
                }
            }
        }

        return bHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = (DeviceGroupDetailActivity) getActivity();

        // This Realm is bound to the host activity as context and must be closed on the same
        // fragment, which onDestroy does.
        realm = Realm.getInstance(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu items are added after the superclass has contributed its own.
        inflater.inflate(R.menu.menu_device_group_detail, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_device_group_detail, container, false);
        ButterKnife.bind(this, view);

        setupList();

        return view;
    }

    @Override
    public void onDestroy()
    {
        // The null check covers a destroy where onCreate never opened the Realm.
        if (realm != null)
        {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "onOptionsItemSelected=  " + getResources().getResourceEntryName(item.getItemId()));

        boolean bHandled = false;

        switch (item.getItemId())
        {
            // These three items are reported as handled without any further action here.
            case R.id.action_group_edit:
            case R.id.action_group_edit_done:
            case R.id.menu_action_add_alarm:
            {
                bHandled = true;
                break;
            }

            default:
            {
                bHandled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return bHandled;
    }
}
