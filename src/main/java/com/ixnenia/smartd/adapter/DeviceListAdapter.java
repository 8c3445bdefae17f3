/*
 * RecyclerView adapter over an in-memory items list that mixes stored device records, device
 * groups, scanned Bluetooth devices and title strings; each row's view type comes from the runtime
 * class of its entry. A Realm instance opened in onAttachedToRecyclerView backs the list, and
 * reloadItems refills items from it according to the mode. ItemDataObserver, registered in the
 * constructor, calls reloadItems on every notifyDataSetChanged outside mode 0. Most write methods
 * therefore change Realm inside a transaction and then notify, letting the reload show the result.
 * Position-based methods assume items and the Realm queries list the same rows in the same order,
 * and items stays null until the adapter is attached.
 */
package com.ixnenia.smartd.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.ble.BluetoothLeService;
import com.evvirio.model.DeviceGroup;
import com.evvirio.model.DeviceRecord;
import com.ixnenia.smartd.rgb_lighting.R;
import com.ixnenia.smartd.viewholder.DeviceGroupViewHolder;
import com.ixnenia.smartd.viewholder.DeviceViewHolder;
import com.ixnenia.smartd.viewholder.SplitterViewHolder;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Content depends on mode. Mode 0 holds scanned devices only, 1 groups from
 * getGroupIterator(), 2 stored DeviceRecords, and 3 the devices of the group named in the
 * intent.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = DeviceListAdapter.class.getName();
    private DeviceViewHolder.RowButtonListener deviceClickListener;
    private DeviceGroupViewHolder.ButtonClickListener groupClickListener;
    private Context context;

    /**
     * Rows shown, in display order; reloadItems clears and refills this same list rather than
     * replacing it.
     */
    private ArrayList<Object> items = null;
    private Realm realm;
    private int mode;
    /**
     * Stays -1 until an item click or long click stores a position through itemListener.
     */
    private int selectedPosition = -1;
    private View.OnClickListener clickListener;

    /**
     * Attached only to stored-device rows. Outside a group (deviceGroupId empty, any mode but 3)
     * it shows grouping and hides ungrouping; inside a group it hides group, rename and remove,
     * leaving the other items as the menu resource defines them.
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            MenuInflater inflater = new MenuInflater(view.getContext());
            inflater.inflate(R.menu.context_menu_item_control, menu);

            if(deviceGroupId == null || deviceGroupId.isEmpty())
            {
                menu.findItem(R.id.action_group).setVisible(true);
                menu.findItem(R.id.action_ungroup).setVisible(false);
            }
            else
            {
                // for devices in a group
                menu.findItem(R.id.action_group).setVisible(false);
                menu.findItem(R.id.action_rename).setVisible(false);
                menu.findItem(R.id.action_remove).setVisible(false);
            }

        }
    };

    /**
     * Shared by every row holder; it records the position before forwarding, so the click listener
     * can read it back through getSelectedPosition or getSelectedItem. clickListener is not
     * null-checked, so setClickListener must be called before the first click.
     */
    private ItemListener itemListener = new ItemListener() {
        @Override
        public void onItemClick(View view, int position) {
            Log.d(TAG, "onItemClick= " + Integer.toString(position));
            setSelectedPosition(position);
            clickListener.onClick(view);
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            Log.d(TAG, "onItemLongClick ");
            setSelectedPosition(position);
            // Only records the position and reports the long click as not handled.
            return false;
        }
    };
    private Intent intent;
    private BluetoothLeService.DeviceCallback bleCallback = new BluetoothLeService.DeviceCallback() {
        
    };
    /**
     * Set only in mode 3, from the intent; the context menu uses its presence to tell rows inside
     * a group apart.
     */
    private String deviceGroupId;


    public DeviceListAdapter(Context context, int mode) {
        this(context, mode, null);
    }

    /**
     * Mode 3 fails with IllegalArgumentException when the intent or its group id is missing or
     * empty, so later reloads can rely on the id.
     */
    public DeviceListAdapter(Context context, int mode, Intent intent) {
        this.context = context;
        this.mode = mode;
        this.intent = intent;

        // mode 3: devices inside one device group
        if(mode == 3) {
            if (intent == null)
                throw new IllegalArgumentException("missing intent for device group filtering.");

            deviceGroupId = intent.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_GROUP_ID");
            if(deviceGroupId == null || deviceGroupId.isEmpty())
                throw new IllegalArgumentException("device group id not found");
        }

        // Registers ItemDataObserver, whose onChanged reloads items for every mode except 0.
        registerAdapterDataObserver(new ItemDataObserver());
    }

    /**
     * Rebuilds items from Realm for the current mode, so realm must already be open. Mode 0, and
     * any value outside 0..3, ends with an empty list.
     */
    private void reloadItems() {
        if (items == null)
            items = new ArrayList<>();
        else
            items.clear();

        switch (mode) {
            case 1: // user-defined profiles
                // Groups come from the same DefaultProfile-excluding query as getGroupAt, which
                // keeps group positions in step with this list.
                Iterator it = getGroupIterator();
                while (it.hasNext()) {
                    DeviceGroup pf = (DeviceGroup) it.next();
                    items.add(pf);
                }
                break;
            case 2: // stored devices
                Iterator deviceIterator = getDeviceIterator();
                while (deviceIterator.hasNext()) {
                    items.add(deviceIterator.next());
                }
                break;
            case 3: // devices inside one device group
                // retrieve data from intent
                String groupId = intent.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_GROUP_ID");
                // The group is looked up again on each reload; if it has been deleted meanwhile,
                // this throws Resources.NotFoundException.
                RealmResults results =
                        realm.where(DeviceGroup.class).equalTo("uuid", groupId).findAll();

                if (results.size() == 0)
                    throw new Resources.NotFoundException("device group id= '" + groupId + "' not found");

                // Copies the group's devices in their list order, which removeDeviceFromGroup
                // relies on when it removes by position.
                DeviceGroup group = (DeviceGroup) results.first();
                for (Object device : group.getDevices()) {
                    this.items.add(device);
                }

                break;

            case 0: // scanned devices only
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object viewItem = items.get(position);
        // BluetoothDevice entries from scans fall through to the last branch, type 3.
        if(viewItem instanceof DeviceRecord) {
            return 2;
        } else if(viewItem instanceof DeviceGroup) {
            return 1;
        } else if(viewItem instanceof String) {
            return 0;
        } else {
            return 3;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
        ViewGroup parent,
        int viewType)
    {
        RecyclerView.ViewHolder pvh = null;
        // Each holder creation sets the RecyclerView's own click listener to clickListener again.
        parent.setOnClickListener(clickListener);
        switch(viewType)
        {
            case 0: // group splitter
                View splitterView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.layout_device_group_splitter, parent, false);
                pvh = new SplitterViewHolder(splitterView);
                break;

            case 1: // group view
                View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_device_group_item, parent, false);
                // Group rows get no context menu; only stored-device rows use contextMenuListener.
                groupView.setOnCreateContextMenuListener(null);
                pvh = new DeviceGroupViewHolder(groupView);
                ((DeviceGroupViewHolder)pvh).setItemListener(itemListener);
                break;

            // Placing default before case 3 does not capture 3: Java matches case labels first, so
            // type 3 still reaches its own branch, and default takes type 2 and any other value.
            default: // device
                View deviceRecordView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_device_item, parent, false);
                deviceRecordView.setOnCreateContextMenuListener(contextMenuListener);
                pvh = new DeviceViewHolder(deviceRecordView);
                ((DeviceViewHolder)pvh).setItemListener(itemListener);
                break;

            // Scanned devices use their own layout and no context menu.
            case 3: // scanned device
                View deviceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_device_item, parent, false);
                pvh = new DeviceViewHolder(deviceView);
                ((DeviceViewHolder)pvh).setItemListener(itemListener);
                break;

        }
        return pvh;
    }

    public DeviceGroup getGroupById(String id) {
        return realm.where(DeviceGroup.class).equalTo("uuid", id).findFirst();
    }

    /**
     * The new name is written through setType because type is the field device rows display as the
     * name. Changing a Realm object requires an open write transaction, and the item at position
     * must be a DeviceRecord.
     */
    public void renameDevice(int position, String newName) {
        realm.beginTransaction();
        DeviceRecord dev = (DeviceRecord) getItem(position);
        dev.setType(newName);
        realm.commitTransaction();

        // notifyItemChanged goes to onItemRangeChanged, which does not reload, so items is kept as
        // is and only this row rebinds.
        items.set(position, dev);
        notifyItemChanged(position);
    }

    public void addScannedDevice(BluetoothDevice newDevice) {
        try {
            // Duplicates are skipped by equals. In modes other than 0 the notify triggers a reload
            // from Realm that drops scanned devices again, so they stay in items only in mode 0.
            if (!items.contains(newDevice)) {
                items.add(items.size(), newDevice);
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder deviceViewHolder = null;
        Object obj = null;
        switch(holder.getItemViewType()) {
            case 0:
                SplitterViewHolder.bindTitle(context, this, holder, position);
                break;

            case 1:
                // Group rows are read from the group query by position, not from items,
                // so the two must keep the same order.
                DeviceGroup dg = getGroupAt(position);
                DeviceGroupViewHolder groupViewHolder = (DeviceGroupViewHolder) holder;
                groupViewHolder.tvGroupName.setText(dg.getName());

                int count = dg.getDevices().size();
                // Builds "<font color='#RRGGBB'>N</font> Devices"; masking with 0xFFFFFF drops the
                // alpha byte, so 0xFF33AAFF prints as #33AAFF.
                String countInfo = String.format(
                        "<font color='#%06X'>",
                        0xFFFFFF & android.support.v4.content.ContextCompat.getColor(context, R.color.textColorHighlight))
                        + Integer.toString(count)
                        + "</font> Devices";

                groupViewHolder.tvDeviceCount.setText(Html.fromHtml(countInfo));
                groupViewHolder.setButtonListener(groupClickListener);
                break;

            case 2:
            case 3:
                deviceViewHolder = (DeviceViewHolder) holder;

                obj = items.get(position);
                // Scanned rows show the Bluetooth address and name; stored rows show the stored
                // address, with the type field as the name.
                if (obj instanceof BluetoothDevice) {
                    BluetoothDevice device = (BluetoothDevice) obj;
                    deviceViewHolder.tvDeviceAddr.setText(device.getAddress());
                    deviceViewHolder.tvDeviceName.setText(device.getName());
                } else {
                    DeviceRecord deviceRecord = (DeviceRecord) obj;
                    deviceViewHolder.tvDeviceAddr.setText(deviceRecord.getAddress());
                    deviceViewHolder.tvDeviceName.setText(deviceRecord.getType());
                }

                deviceViewHolder.setButtonListener(deviceClickListener);
                break;
        }
    }

    /**
     * realm is assigned here and closed in onDetachedFromRecyclerView, so the storage methods work only while
     * the adapter is attached.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.realm = Realm.getInstance(this.context);
        // Must follow the realm assignment because modes 1 to 3 query it.
        reloadItems();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void addDevice(DeviceRecord newDevice) {
        try {
            realm.beginTransaction();
            // The new record reaches the list through the reload that notifyDataSetChanged
            // triggers in modes other than 0.
            realm.copyToRealm(newDevice);
            realm.commitTransaction();
            notifyDataSetChanged();
        } catch (Exception ex) {
            // Rolls back the open transaction so realm is not left mid-write.
            realm.cancelTransaction();
            Log.e(TAG, ex.getMessage());
        }
    }

    public void addGroup(DeviceGroup newGroup) {
        try {
            realm.beginTransaction();
            realm.copyToRealm(newGroup);
            realm.commitTransaction();
            notifyDataSetChanged();
        } catch (Exception ex) {
            realm.cancelTransaction();
            Log.e(TAG, ex.getMessage());
        }
    }

    public void setGroupClickListener(DeviceGroupViewHolder.ButtonClickListener clickListener) {
        this.groupClickListener = clickListener;
    }

    public void setDeviceClickListener(DeviceViewHolder.RowButtonListener clickListener) {
        this.deviceClickListener = clickListener;
    }

    public void removeDeviceFromGroup(String groupId, int itemPosition) {
        DeviceGroup group = getGroupById(groupId);
        realm.beginTransaction();
        // Removes the link from the group's device list; the DeviceRecord itself stays stored.
        // itemPosition indexes both that list and items.
        group.getDevices().remove(itemPosition);
        realm.commitTransaction();

        items.remove(itemPosition);
        notifyDataSetChanged();
    }

    public interface ItemListener {
        abstract public void onItemClick(View view, int position);
        abstract public boolean onItemLongClick(View view, int position);
    }

    public void renameGroup(int position, String newName) {
        realm.beginTransaction();
        // Unlike deleteGroup, this takes the group from items rather than from getGroupAt; either
        // way, position must refer to a DeviceGroup row.
        DeviceGroup group = (DeviceGroup)getItem(position);
        group.setName(newName);
        realm.commitTransaction();

        items.set(position, group);
        notifyItemChanged(position);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After this, every method that touches realm fails until the adapter is attached again.
        realm.close();
    }

    /**
     * True when any stored DeviceRecord has exactly this address string.
     */
    public boolean isDeviceAdded(String deviceAddr) {
        return
            realm
                .where(DeviceRecord.class)
                .equalTo("address", deviceAddr)
                .count() > 0;

    }

    /**
     * Receives this adapter's own change notifications; only the whole-set change reloads, while
     * range notifications pass through unchanged.
     */
    class ItemDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // scan-only mode keeps its items on data changes
            if(mode != 0)
                reloadItems();
            super.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Runs the query again on each call and excludes the DefaultProfile group, as getGroupIterator
     * does, so position n here is row n in mode 1.
     */
    public DeviceGroup getGroupAt(int position) {
        return realm
                .where(DeviceGroup.class)
                .notEqualTo("uuid", "DefaultProfile")
                .findAll()
                .get(position);
    }

    /**
     * Returns null for an empty list; otherwise selectedPosition must be a valid index into items.
     */
    public Object getSelectedItem() {
        if(items.size() > 0)
            return getItem(selectedPosition);
        else return null;
    }

    /**
     * Indexes all stored DeviceRecords, unfiltered.
     */
    public DeviceRecord getDeviceAt(int n) {
        return realm.allObjects(DeviceRecord.class).get(n);
    }

    public Iterator<DeviceGroup> getGroupIterator() {
        return
                realm
                    .where(DeviceGroup.class)
                    .notEqualTo("uuid", "DefaultProfile")
                    .findAll().listIterator();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public Iterator<DeviceRecord> getDeviceIterator() {
        return realm.where(DeviceRecord.class).findAll().iterator();
    }

    /**
     * Only mode 0 stays empty afterwards; in other modes the notify triggers a reload that refills
     * items from Realm.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
    public void deleteDevice(int position)
    {
        // position is treated as an index into all stored records, which matches items in mode 2,
        // where the list holds every record.
        DeviceRecord device = getDeviceAt(position);
        realm.beginTransaction();
        // removeFromRealm deletes the record from the database, not only from this list.
        device.removeFromRealm();
        realm.commitTransaction();

        items.remove(position);
        notifyDataSetChanged();
    }

    public void deleteGroup(int position) {
        // The same position indexes both the group query and items.
        DeviceGroup group = getGroupAt(position);
        realm.beginTransaction();
        // Deletes the group object itself from storage, not just its row.
        group.removeFromRealm();
        realm.commitTransaction();

        items.remove(position);
        notifyDataSetChanged();
    }


}
