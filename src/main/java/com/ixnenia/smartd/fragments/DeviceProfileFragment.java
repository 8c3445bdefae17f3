/*
 * Shows four fixed lighting profile buttons and makes sure the Realm database holds the group and
 * profiles they refer to. onCreateView binds the buttons, tags each with a profile id and calls
 * ensureDefaultProfiles, which creates the group with uuid DefaultProfile and the four profiles
 * only when they are absent. A tap looks up that group's devices and asks DeviceControlService to
 * run the tapped profile on each one. A long press opens ProfileEditActivity for that profile. The
 * realm field is opened and closed within ensureDefaultProfiles and again within each tap.
 */
package com.ixnenia.smartd.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvirio.model.DeviceGroup;
import com.evvirio.model.DeviceProfile;
import com.evvirio.model.DeviceRecord;
import com.evvirio.ble.DeviceControlService;
import com.evvirio.widget.SquareButton;
import com.ixnenia.smartd.activities.ProfileEditActivity;
import com.ixnenia.smartd.activities.ProfileSettingActivity;
import com.ixnenia.smartd.rgb_lighting.R;

import io.realm.Realm;
import io.realm.RealmResults;

public class DeviceProfileFragment extends Fragment {

    private static final String logTag = DeviceProfileFragment.class.getName();
    /**
     * Holds the Realm opened by ensureDefaultProfiles or onProfileSelected. createProfiles writes
     * through it, so it must be open when that method runs.
     */
    private Realm realm;

    /**
     * Null until ButterKnife.bind runs in onCreateView.
     */
    @Bind(R.id.btn_profile_get_up) SquareButton btnProfileGetup;
    @Bind(R.id.btn_profile_exercise) SquareButton btnProfileExercise;
    @Bind(R.id.btn_profile_working) SquareButton btnProfileWorking;
    @Bind(R.id.btn_profile_sleep) SquareButton btnProfileSleep;


    private void ensureDefaultProfiles() {
        try {
            // Both checks below go by count, so running this on every onCreateView adds nothing
            // once the data exists. If even one profile is stored, none of the four are added.
            realm = Realm.getInstance(getActivity());
            //check for default group
            RealmResults result = realm.where(DeviceGroup.class).equalTo("uuid", "DefaultProfile").findAll();
            if (result.size() == 0) {
                DeviceGroup group = new DeviceGroup();
                group.setUuid("DefaultProfile");
                group.setName(getResources().getString(R.string.profile_group));
                group.setSelected(true);

                // The group is built unmanaged and copied in inside a transaction, because Realm
                // rejects writes made outside one.
                realm.beginTransaction();
                realm.copyToRealm(group);
                realm.commitTransaction();
            }

            //check for profile available
            result = realm.where(DeviceProfile.class).findAll();
            if (result.size() == 0) {
                createProfiles();
            }
        } finally {
            realm.close();
        }
    }

    //create default profiles available
    private void createProfiles() {
        // All four profiles go in one transaction and are committed together. Their ids must match
        // the button tags set in onCreateView, because the tap and long-press handlers send the
        // tag as the profile id.
        realm.beginTransaction();

        DeviceProfile profile = DeviceProfile.create("profileGetUp",
              getResources().getString(R.string.profile_getup));
        profile.setPowerOn(true);
        realm.copyToRealm(profile);

        profile = DeviceProfile.create("profileExercise",
              getResources().getString(R.string.profile_exercise));
        profile.setPowerOn(true);
        realm.copyToRealm(profile);

        profile = DeviceProfile.create("profileWork",
              getResources().getString(R.string.profile_working));
        profile.setPowerOn(true);
        realm.copyToRealm(profile);

        profile = DeviceProfile.create("profileSleep",
              getResources().getString(R.string.profile_sleep));
        // Sleep is the only default profile created with power off.
        profile.setPowerOn(false);
        realm.copyToRealm(profile);

        realm.commitTransaction();
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        Log.d(logTag, "onContextItemSelected ");
        boolean result = false;
        // Only the fragment the user can see handles the item; otherwise it returns false and
        // leaves the item for others.
        if (getUserVisibleHint()) {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_group_default, menu);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_device_group_profile, container, false);
        // Binding must come first, because the button fields stay null until it runs and the calls
        // below use them.
        ButterKnife.bind(this, view);

        registerForContextMenu(btnProfileGetup);
        registerForContextMenu(btnProfileExercise);
        registerForContextMenu(btnProfileWorking);
        registerForContextMenu(btnProfileSleep);
        //set tag with profile ids
        btnProfileGetup.setTag("profileGetUp");
        btnProfileExercise.setTag("profileExercise");
        btnProfileWorking.setTag("profileWork");
        btnProfileSleep.setTag("profileSleep");

        //init device profiles
        ensureDefaultProfiles();

        return view;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(logTag, "onOptionsItemSelected ");
        boolean result;
        switch (item.getItemId()) {
            // The show-group action opens ProfileSettingActivity; other items go to the
            // superclass.
            case R.id.action_show_group:
                Intent intent = new Intent(getActivity(), ProfileSettingActivity.class);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @OnLongClick({ R.id.btn_profile_get_up, R.id.btn_profile_exercise, R.id.btn_profile_working,
          R.id.btn_profile_sleep })
    public boolean onProfileLongClick(final View v) {
        int viewId = v.getId();
        Log.i(logTag, "onProfileLongClick= " + getResources().getResourceEntryName(viewId));

        // The tag set in onCreateView is the profile id, so a long press on the sleep button
        // passes profileSleep to the edit screen.
        String profileId = (String) v.getTag();
        Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
        intent.putExtra("com.evvirio.ble.EXTRAS_PROFILE_NAME", profileId);
        startActivity(intent);

        // Consumed, so no context menu opens and the release does not also run the profile.
        return true;
    }

    @OnClick({ R.id.btn_profile_get_up, R.id.btn_profile_exercise, R.id.btn_profile_working,
          R.id.btn_profile_sleep })
    public void onProfileSelected(final View v) {
        int viewId = v.getId();
        Log.i(logTag, "onProfileSelected= " + getResources().getResourceEntryName(viewId));

        // The tag is the profile id, for example profileExercise for the exercise button.
        String profileId = (String) v.getTag();
        Intent intent = new Intent(getActivity(), DeviceControlService.class);
        intent.setAction("com.evvirio.ble.ACTION_RUN_PROFILE");

        // ensureDefaultProfiles closed the realm, so it is opened again for this tap.
        realm = Realm.getInstance(getActivity());
        DeviceGroup group = realm.where(DeviceGroup.class)
              .equalTo("uuid", "DefaultProfile")
              .findFirst();

        // When the group has no devices, nothing is sent, and the dialog can only be closed with
        // its OK button.
        if (group.getDevices().size() == 0) {
            new MaterialDialog.Builder(getActivity()).title(R.string.empty_device_alert_title)
                  .content(R.string.empty_device_alert_message)
                  .cancelable(false)
                  .positiveText(android.R.string.ok)
                  .show();
        } else {
            //update each devices with requested profile
            for (DeviceRecord device : group.getDevices()) {
                // One intent is reused and its extras are overwritten, but startService sends the
                // intent as it stands at each call. With two devices in the group, two requests go
                // out, each carrying the tapped profile id and one device's address.
                intent.putExtra("com.evvirio.ble.EXTRA_PROFILE_NAME", profileId);
                intent.putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", device.getAddress());
                getActivity().startService(intent);
            }
        }
        realm.close();
    }
}
