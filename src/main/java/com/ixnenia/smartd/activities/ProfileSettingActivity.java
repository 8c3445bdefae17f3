/*
 * Shows a screen with the app toolbar, an up button and the fixed title from the devices string,
 * using the Realm lifecycle inherited from RealmActivity.
 */
package com.ixnenia.smartd.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixnenia.smartd.rgb_lighting.R;

public class ProfileSettingActivity extends RealmActivity {
    private static final String TAG = ProfileSettingActivity.class.getName();
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // getSupportActionBar may return null; the catch lets the screen open without the up
        // button in that case.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (NullPointerException npe) {
        }
        toolbarTitle.setText(R.string.devices);
    }
}
