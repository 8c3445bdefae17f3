/*
 * Reads a group id from the intent, shows the stored group's name as the toolbar title, and adds
 * the detail fragment on first creation.
 */
package com.ixnenia.smartd.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.evvirio.model.DeviceGroup;
import com.ixnenia.smartd.fragments.DeviceGroupDetailFragment;
import com.ixnenia.smartd.rgb_lighting.R;

/**
 * Shows one device group, named by EXTRA_DEVICE_GROUP_ID, in a DeviceGroupDetailFragment.
 */
public class DeviceGroupDetailActivity extends RealmActivity {
    private String groupId;

    /**
     * Returns the id read in onCreate. It is null before onCreate or when the intent lacks the
     * extra.
     */
    public String getGroupId() {
        return groupId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("com.evvirio.ble.EXTRA_DEVICE_GROUP_ID");
        setContentView(R.layout.activity_device_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The group is looked up by its uuid field. If nothing matches, the toolbar title stays
        // unset.
        DeviceGroup group = getRealm().where(DeviceGroup.class).equalTo("uuid", groupId).findFirst();
        if (group != null) {
            ((TextView) findViewById(R.id.toolbar_title)).setText(group.getName());
        }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new DeviceGroupDetailFragment(), "DeviceGroupDetail")
                    .commit();
        }
    }
}
