package com.ixnenia.smartd.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvirio.ble.DeviceControlService;
import com.evvirio.model.DeviceGroup;
import com.evvirio.model.DeviceRecord;
import com.evvirio.widget.ContextMenuRecyclerView;
import com.ixnenia.smartd.activities.DeviceControlActivity;
import com.ixnenia.smartd.activities.DeviceGroupDetailActivity;
import com.ixnenia.smartd.adapter.DeviceListAdapter;
import com.ixnenia.smartd.rgb_lighting.R;
import com.ixnenia.smartd.viewholder.DeviceGroupViewHolder;
import com.ixnenia.smartd.viewholder.DeviceViewHolder;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list fragment representing a list of SmartD Devices and device groups.
 */
public class DeviceListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private static String TAG = DeviceListFragment.class.getName();
	private Handler handler;
	private BluetoothAdapter bluetoothAdapter;
	private boolean scanning;

	private RecyclerView.LayoutManager layoutManager;
	@Bind(R.id.refreshLayout) SwipeRefreshLayout refreshLayout;
	@Bind(android.R.id.list) ContextMenuRecyclerView itemListView;
	private DeviceListAdapter deviceAdapter;
	@Bind(R.id.tv_empty) TextView tvEmpty;
	private int filterMode;

	/**
	 * Scan results can arrive off the UI thread, so the adapter is read and changed only inside
	 * runOnUiThread. A device is listed only if it is not already in the adapter, is LE-only,
	 * carries the expected manufacturer data, and is named "SmartD-RGB" in any letter case. A null
	 * name is skipped.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					/**
					 * Check if this device is already included in the current adapter list.
					 */
					if(!deviceAdapter.isDeviceAdded(device.getAddress())) {
                        /**
                         * Check if device type is BLE.
                         */
                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            if (isSmartDScanRecord(scanRecord)) {
								if (device.getName() != null && device.getName().compareToIgnoreCase("SmartD-RGB") == 0) {
                                    /**
                                     * The scanned device is a SmartD LED Controller that is not listed in the device list.
                                     */
                                    deviceAdapter.addScannedDevice(device);
                                    /**
                                     * Refresh this adapter.
                                     */
                                    deviceAdapter.notifyDataSetChanged();
                                } else {
									Log.d(TAG, "Skip device= " + device.getName());
                                }
                            }
                        }
                    }else{
						Log.d(TAG, "Well known scanned device= " + device.getAddress());
                    }
				}
			});
		}
	};

	/**
	 * The empty Bundle makes getArguments() non-null in onCreateView. If no "filterMode" was put
	 * in it, getInt returns 0, which is scan mode.
	 */
	public DeviceListFragment() {
		/**
		 * Mandatory empty constructor for the fragment manager to instantiate the
		 * fragment (e.g. upon screen orientation changes).
		 */
		this.setArguments(new Bundle());
	}


	/**
	 * This needs an Activity context, because the Close buttons cast it to Activity. Neither
	 * dialog stops the method; the adapter is returned even when it is null, and the enable
	 * request runs only for a non-null adapter.
	 */
	private BluetoothAdapter initBluetooth(final Context context) {
		/**
		 * Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
		 * BluetoothAdapter through BluetoothManager.
		 */
		final BluetoothManager bluetoothManager =
				(BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = bluetoothManager.getAdapter();

		/**
		 * Checks if Bluetooth is supported on the device.
		 */
		if (adapter == null) {
			// The dialog cannot be cancelled, so Close, which finishes the activity, is the only
			// way out.
			new android.app.AlertDialog.Builder(context).setMessage(R.string.error_bluetooth_not_supported).setTitle(R.string.error_alert_title).setCancelable(false)
					.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();

						}
					}).create().show();
		}
		boolean hasBLE = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		if (!hasBLE) {
			new android.app.AlertDialog.Builder(context).setMessage(R.string.ble_not_supported).setTitle(R.string.error_alert_title).setCancelable(false)
					.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();
						}
					}).create().show();
		}

		/**
		 * Ensures Bluetooth is enabled on the device. If Bluetooth is not currently enabled,
		 * fire an intent to display a dialog asking the user to grant permission to enable it.
		 */
		if (adapter != null && !adapter.isEnabled()) {
			if (!adapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 1 identifies the enable-Bluetooth result.
				startActivityForResult(enableBtIntent, 1);
			}
		}
		return adapter;
	}



	/**
	 * Sends a power-on request to the DeviceControlService for each given device address.
	 */
	private class PowerOnTask extends AsyncTask<String, Void, Void> {
		/**
		 * This runs on the background thread and sends one service intent per address, in array
		 * order. It checks isCancelled before each address, so a cancel stops the rest. An empty
		 * array sends nothing.
		 */
		protected Void powerOnDevices(String... devices) {
			for (int i = 0; i < devices.length && !isCancelled(); i++) {
				String address = devices[i];
				Intent serviceIntent = new Intent(getActivity(), DeviceControlService.class);
				serviceIntent.setAction("com.evvirio.ble.ACTION_POWER_ON");
				serviceIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", address);
				getActivity().startService(serviceIntent);
			}
			return null;
		}

		@Override
		protected Void doInBackground(String... inputs) {
			return powerOnDevices(inputs);
		}

		protected void onResult(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onResult(aVoid);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Sends a power-off request to the DeviceControlService for each given device address.
	 */
	private class PowerOffTask extends AsyncTask<String, Void, Void> {
		/**
		 * This is the same per-address loop as power-on, but with the power-off action.
		 */
		protected Void powerOffDevices(String... devices) {
			for (int i = 0; i < devices.length && !isCancelled(); i++) {
				String address = devices[i];
				Intent serviceIntent = new Intent(getActivity(), DeviceControlService.class);
				serviceIntent.setAction("com.evvirio.ble.ACTION_POWER_OFF");
				serviceIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", address);
				getActivity().startService(serviceIntent);
			}
			return null;
		}

		protected void onResult(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... inputs) {
			return powerOffDevices(inputs);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			onResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private void confirmRemoveGroup(final int position) {
		new MaterialDialog.Builder(getActivity())
				.title(R.string.msg_dlg_title_remove_group)
				.content(R.string.remove_group_alert_message)
				.cancelable(true)
				.positiveText(R.string.dialog_delete)
				.negativeText(R.string.dialog_cancel)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						deviceAdapter.deleteGroup(position);
						super.onPositive(dialog);
					}
				})
				.show();
	}

	private void showRenameGroupDialog(final int position, String initialName) {
		new MaterialDialog.Builder(getActivity())
				.title(R.string.msg_dlg_title_rename_group)
				.inputType(InputType.TYPE_CLASS_TEXT)
				.inputRange(1,100)
				.cancelable(true)
				.positiveText(R.string.dialog_ok)
				.negativeText(R.string.dialog_cancel)
				.input(getResources().getString(R.string.msg_dlg_input_group_name), initialName, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						// Type 2 renames a device and type 1 renames a group; any other type is
						// ignored.
						int itemViewType = deviceAdapter.getItemViewType(position);

						if (itemViewType == 2) {
							deviceAdapter.renameDevice(position, input.toString());

						} else if (itemViewType == 1) {
							deviceAdapter.renameGroup(position, input.toString());

						}
					}
				})
				.show();
	}

	private void showAddDeviceDialog(final BluetoothDevice device) {
		new MaterialDialog.Builder(getActivity())
				.title(R.string.msg_dlg_title_add_device)
				.inputType(InputType.TYPE_CLASS_TEXT)
				.inputMaxLengthRes(100, R.color.red_500)
				.cancelable(true)
				.positiveText(R.string.dialog_ok)
				.negativeText(R.string.dialog_cancel)
				.input(getResources().getString(R.string.msg_dlg_input_device_name), device.getName(), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						final DeviceRecord record = DeviceRecord.create(device, input.toString());
						deviceAdapter.addDevice(record);
					}
				})
				.show();
	}

	/**
	 * Do a LE device scan.
	 *
	 * @param enable : true if the scan is to be performed, else false. The scan runs for a single period of 3 seconds.
	 */
	private void scanLeDevices(final boolean enable) {
		// One call scans for 3000 ms. The posted runnable then stops the scan, clears the spinner
		// and re-evaluates the empty view.
		if (enable) {
			/**
			 * Setup a one-shot delayed scanner for the specified duration. Stop scanning after this delayed operation finishes.
			 */
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DeviceListFragment.this.scanning = false;
					bluetoothAdapter.stopLeScan(leScanCallback);
					// The runnable can fire after the fragment has left its activity, hence the
					// null check.
					if(getActivity()!=null) {
						getActivity().invalidateOptionsMenu();
					}
					refreshLayout.setRefreshing(false);
					updateEmptyView();
				}
			}, 3000L);

			scanning = true;
			// The empty message is hidden before scanning starts, so it does not show while
			// results are still coming in.
			tvEmpty.setVisibility(View.INVISIBLE);
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
			refreshLayout.setRefreshing(false);
			updateEmptyView();
		}

		/**
		 * Re-create the Options Menu for display with the new menu item profiles set according to the scanning flag passed in.
		 */
		if(getActivity()!=null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Function to parse the scan record and look for standard BLE Advertisement flags and manufacturer specific data.
	 * If an AD type 0xFF is found, then it will parse the AD Data payload in 0xFF.
	 *
	 * @param scanRecord : The advertisement payload
	 * @return : True if the manufacturer specific data matches the 8-byte identifier of SmartD LED Controllers, else false.
	 */
	private boolean isSmartDScanRecord(byte[] scanRecord) {
		boolean result = false;
		int index = 0;
		// Each AD structure is laid out as [length][type][length-1 data bytes], and length counts
		// the type byte. For example, in [02 01 06 09 FF ...] the first length is 2 and the type
		// is 0x01. Index then becomes 1 + 2 = 3, which is the next length byte.
		while (index < scanRecord.length) {
			int length = scanRecord[index++];

			//Zero value indicates that we are done with the record now
			if (length <= 0 || index >= scanRecord.length) break;

			int type = scanRecord[index];
			//if the type is 0xFF, then the next 2 bytes are the manufacturer id
			if (type == (byte) 0xFF && length == 0x09) {
				// A structure that runs past the end of the record is treated as no match.
				if (index + length > scanRecord.length) break;
				// This copies the 8 data bytes from index+1 up to, but not including, index+9, and
				// compares them with the 8 bytes below. The first manufacturer-data structure
				// decides the result.
				byte[] bytesValue = Arrays.copyOfRange(scanRecord, index + 1, index + length);
				result = Arrays.equals(bytesValue, new byte[]{(byte) 0xC4, 0x01, 'S', 'm', 'a', 'r', 't', 'D'});
				break;
			}

			//advance the index to next AD
			index = index + length;
		}
		return result;
	}


	private void showAssignGroupDialog(int position) {
		final DeviceRecord record = deviceAdapter.getDeviceAt(position);

		String[] names = this.getGroupNames();
		final MaterialDialog.Builder dialogBuilder;
		final Realm realm = Realm.getDefaultInstance();
		try {
			dialogBuilder = new MaterialDialog.Builder(getActivity())
					.title(R.string.assign_group_alert_title)
					.items(names)
					.itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
						@Override
						public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
							// The method's realm is closed once the dialog shows, so the choice is
							// stored through one opened here.
							Realm realm = Realm.getDefaultInstance();
							// This is the same query chain as getGroupNames, so each selected
							// index in `which` points at the group whose name was shown at that
							// position.
							RealmResults<DeviceGroup> groups = realm.where(DeviceGroup.class).notEqualTo("uuid", "DefaultProfile").findAll();
							if(which.length>0) {
								realm.beginTransaction();
								// Groups were selected, add the current device to each selected group
								for (Integer i : which) {
									DeviceGroup item = groups.get(i);
									RealmList<DeviceRecord> devices = item.getDevices();
									// The check keeps a device from being added twice to the same
									// group.
									if (!devices.contains(record)) {
										devices.add(record);
									}
								}
								realm.commitTransaction();
							}
							realm.close();
							return true; // allow selection
						}
					})
					.positiveText(R.string.dialog_save);
			dialogBuilder.show();
		}finally {
			realm.close();
		}
	}

	private void initViews() {
		bluetoothAdapter = DeviceListFragment.this.initBluetooth(getActivity());
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

		// filterMode picks what the adapter lists. Code in this class treats 0 as the scan mode.
		deviceAdapter = new DeviceListAdapter(getActivity(), filterMode);

		deviceAdapter.setDeviceClickListener(new DeviceViewHolder.RowButtonListener() {
			@Override
			public void onButtonClick(View v, int position) {
				Log.d(TAG, "powerToggleOnClick= " + Integer.toString(position));
				// The row button is only on device rows, so the item is cast to DeviceRecord.
				DeviceRecord record = (DeviceRecord) deviceAdapter.getItem(position);
				String address = record.getAddress();
				Intent serviceIntent = new Intent(getActivity(), DeviceControlService.class);
				serviceIntent.setAction("com.evvirio.ble.ACTION_POWER_TOGGLE");
				serviceIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", address);
				getActivity().startService(serviceIntent);
			}
		});

		deviceAdapter.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectedPosition = deviceAdapter.getSelectedPosition();
				Log.d(TAG, "onItemClick= " + Integer.toString(selectedPosition));

				int itemViewType = deviceAdapter.getItemViewType(selectedPosition);
				Object selectedItem = deviceAdapter.getSelectedItem();

				// View type 1 is a group. Types 2 and 3 hold either a scanned BluetoothDevice,
				// which opens the add dialog, or a saved DeviceRecord, which opens the control
				// screen.
				switch (itemViewType) {
					case 1:

						DeviceGroup group = (DeviceGroup) selectedItem;
						Intent intent = new Intent(getActivity(), DeviceGroupDetailActivity.class);
						intent.putExtra("com.evvirio.ble.EXTRA_DEVICE_GROUP_ID", group.getUuid());
						startActivity(intent);

						break;
					case 2:
					case 3: {
						if (selectedItem instanceof BluetoothDevice) {
							BluetoothDevice bleScanDevice = (BluetoothDevice) selectedItem;
							showAddDeviceDialog(bleScanDevice);
						} else {
							final DeviceRecord record = (DeviceRecord) selectedItem;
							final String deviceAddress = record.getAddress();
							final String deviceName = record.getName();

							/*
							 * Open the device control screen with the device name and MAC address of the selected item.
							 */
							if (deviceAddress != null) {
								Intent controlIntent = new Intent(getActivity(), DeviceControlActivity.class);
								controlIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_NAME", deviceName);
								controlIntent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", deviceAddress);
								startActivity(controlIntent);
							}
						}
						break;
					}

				}
			}
		});

		deviceAdapter.setGroupClickListener(new DeviceGroupViewHolder.ButtonClickListener() {
			@Override
			public void onButtonClick(View v, int position) {
				DeviceGroup group = (DeviceGroup) deviceAdapter.getItem(position);
				if (group != null) {
					Iterator<DeviceRecord> iterator = group.getDevices().iterator();
					// The array is sized to the group's device count and filled in iteration
					// order. An empty group yields an empty array and sends no intents.
					String[] deviceAddresses = new String[group.getDevices().size()];
					int count = 0;
					while (iterator.hasNext()) {
						DeviceRecord record = iterator.next();
						deviceAddresses[count] = record.getAddress();
						count++;
					}
					// A single listener serves both group buttons, and the view id decides whether
					// to power on or off.
					if (v.getId() == R.id.action_group_power_on) {
						Log.d(TAG, "onButtonClick = action_group_power_on");
						new PowerOnTask().execute(deviceAddresses);
					} else if (v.getId() == R.id.action_group_power_off) {
						Log.d(TAG, "onButtonClick = action_group_power_off");
						new PowerOffTask().execute(deviceAddresses);
					}
				}
			}
		});

		refreshLayout.setOnRefreshListener(this);

		itemListView.setLayoutManager(layoutManager);
		itemListView.setAdapter(deviceAdapter);
	}

	private void showAddGroupDialog() {
		new MaterialDialog.Builder(getActivity())
				.title(R.string.msg_dlg_title_add_group)
				.inputType(InputType.TYPE_CLASS_TEXT)
				.inputRange(1,100)
				.cancelable(true)
				.positiveText(R.string.dialog_ok)
				.negativeText(R.string.dialog_cancel)
				.input(getResources().getString(R.string.msg_dlg_input_group_name), "Section 1", new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						DeviceGroup group = new DeviceGroup();
						group.setName(input.toString());
						deviceAdapter.addGroup(group);
					}
				})
				.show();
	}

	/**
	 * Utility method to retrieve the names of the groups other than the profile group from the database.
	 *
	 * @return An array of type String representing the group names
	 */
	private String[] getGroupNames() {
		List<String> names = new ArrayList<>();
		final Realm realm = Realm.getDefaultInstance();
		try {
			RealmResults<DeviceGroup> groups = realm.where(DeviceGroup.class).notEqualTo("uuid", "DefaultProfile").findAll();
			ListIterator<DeviceGroup> iterator = groups.listIterator();
			while (iterator.hasNext()) {
				names.add(iterator.next().getName());
			}
			String[] nameArray = new String[names.size()];
			names.toArray(nameArray);
			return nameArray;
		}finally {
			realm.close();
		}
	}

	private void updateEmptyView() {
		// This counts attached child views, not adapter items.
		if (itemListView.getChildCount() == 0) {
			tvEmpty.setText(R.string.no_device_message);
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			tvEmpty.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh ");
		// Only mode 0 scans. In other modes a pull-to-refresh just clears the spinner at once.
		if (this.filterMode == 0) {
			refreshLayout.setRefreshing(true);
			scanLeDevices(true);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}


	/**
	 * Handles menu items selection from the context menu.
	 *
	 * @param item The menu item that was selected.
	 * @return boolean Return false to allow normal menu processing to proceed. True to consume it here.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Context item selections reach every fragment in turn. Only the visible one acts; the
		// others return false so the item reaches the right one.
		if (getUserVisibleHint()) {

			int selectedPosition = deviceAdapter.getSelectedPosition();

			switch (item.getItemId()) {

				case R.id.action_group_rename: {
					/**
					 * User has selected to rename the SmartD device group
					 */
					DeviceGroup group = (DeviceGroup) deviceAdapter.getItem(deviceAdapter.getSelectedPosition());
					showRenameGroupDialog(selectedPosition, group.getName());
					return true;
				}

				case R.id.action_group_delete: {
					/**
					 * User has selected to delete the SmartD device group
					 */
					confirmRemoveGroup(selectedPosition);
					return true;
				}

				case R.id.action_rename: {
					/**
					 * User has selected to rename the SmartD device
					 */
					DeviceRecord record = (DeviceRecord) deviceAdapter.getItem(deviceAdapter.getSelectedPosition());
					if (record != null) {
						// The rename dialog serves both devices and groups. It branches on the
						// view type at this position.
						showRenameGroupDialog(selectedPosition, record.getType());
					}

					return true;
				}


				case R.id.action_remove: {
					/**
					 * User has selected to remove the SmartD device
					 */
					DeviceRecord record = (DeviceRecord) deviceAdapter.getItem(deviceAdapter.getSelectedPosition());
					if (record != null) {
						deviceAdapter.deleteDevice(deviceAdapter.getSelectedPosition());
					}
					return true;
				}

				case R.id.action_group: {
					showAssignGroupDialog(selectedPosition);
					return true;
				}

				case R.id.action_ungroup: {
					Toast.makeText(getActivity(), "Ungroup", Toast.LENGTH_LONG).show();
					return true;
				}

				default:
					return super.onContextItemSelected(item);
			}
		}
		return false;
	}


	/**
	 * Update the Options Menu to include a 'Refresh' menu item profile which can invoke a device scan from the ActionBar.
	 *
	 * @param menu     The Menu object associated with this Activity.
	 * @param inflater The MenuInflater to instantiate the provided menu layout file
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_device_list, menu);
		// Modes 0 and 2 show Refresh and hide Add Group, and every other mode does the reverse.
		if (this.filterMode == 0 || this.filterMode == 2) {
			MenuItem item = menu.findItem(R.id.action_add_group);
			item.setVisible(false);
		} else {
			MenuItem item = menu.findItem(R.id.action_refresh);
			item.setVisible(false);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_device_group_list, container, false);
		ButterKnife.bind(this, rootView);
		handler = new Handler();
		// This must be read before initViews, which passes filterMode to the adapter.
		this.filterMode = getArguments().getInt("filterMode");
		initViews();

		return rootView;
	}


	/**
	 * Handles options menu item selection and invokes the device scan from the menu if 'Refresh' item is selected.
	 *
	 * @param item The menu item that was selected.
	 * @return boolean Return false to allow normal menu processing to proceed. True to consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh:
				Toast.makeText(getActivity(), "Refresh", Toast.LENGTH_SHORT).show();
				onRefresh();
				break;
			case R.id.action_add_group:
				showAddGroupDialog();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}


	@Override
	public void onPause() {
		// This applies only in scan mode: it stops the scan and clears the spinner before the
		// fragment pauses.
		if (filterMode == 0 &&  refreshLayout.isRefreshing()) {
			scanLeDevices(false);
			refreshLayout.setRefreshing(false);
			refreshLayout.destroyDrawingCache();
			refreshLayout.clearAnimation();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.filterMode == 0) {
			// Scan mode rebuilds the list on every resume.
			deviceAdapter.clearItems();
			refreshLayout.setEnabled(true);
			if (itemListView.getAdapter().getItemCount() == 0) {
				// start refresh when no devices found.
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						onRefresh();
					}
				});
			}
		} else {
			// Pull-to-refresh is disabled outside scan mode, and the list is redrawn from its
			// current data.
			refreshLayout.setEnabled(false);
			deviceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// In mode 1 the list is redrawn each time the fragment becomes visible.
		if (isVisibleToUser && filterMode == 1) {
			itemListView.getAdapter().notifyDataSetChanged();
		}
	}

}
