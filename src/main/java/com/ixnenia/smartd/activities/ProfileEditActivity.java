/*
 * Edits one stored DeviceProfile, found in Realm by the label passed in the intent, through two
 * pager tabs holding a color fragment and a warm-color fragment. onCreate must call setupTabs
 * before loadProfile: loadProfile selects tab 0, and the tab listener reads icons from
 * tabColorMap, which setupTabs fills. Two listeners keep the tabs and pages in step, and each page
 * fragment gets the profile label and edit mode 2 as arguments. The menu's power switch writes the
 * profile's locked flag back to Realm inside a transaction.
 */
package com.ixnenia.smartd.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvirio.model.DeviceProfile;
import com.ixnenia.smartd.fragments.RGBWStaticColorFragment;
import com.ixnenia.smartd.fragments.WarmColorFragment;
import com.ixnenia.smartd.rgb_lighting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProfileEditActivity extends RealmActivity {
    private static final String TAG = ProfileEditActivity.class.getSimpleName();
    @Bind(R.id.toolbar)
    public Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    public TextView toolbarTitle;
    @Bind(android.R.id.tabs)
    public TabLayout tabLayout;
    @Bind(R.id.viewpager)
    public ViewPager viewPager;
    /**
     * Keyed by a tab's string-resource id, which is also the tab's tag; index 0 holds the
     * unselected icon and index 1 the selected one.
     */
    private Map<Integer, Integer[]> tabColorMap = null;
    /**
     * Entry i is the page for tab i, so this order must match the order of the addTab calls.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Stays null when no profile matches the intent's label, and the page fragments then receive a
     * null name.
     */
    private String profileName;
    private DeviceProfile profile;
    private SwitchCompat powerSwitch;
    /**
     * Realm only accepts changes to stored objects inside a transaction, so the flag is set and
     * saved between begin and commit.
     */
    private CompoundButton.OnCheckedChangeListener powerCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            Log.d(TAG, "powerSwitch= " + b);
            getRealm().beginTransaction();
            profile.setLocked(b);
            getRealm().copyToRealmOrUpdate(profile);
            getRealm().commitTransaction();
        }
    };

    /**
     * The name's resource id doubles as the tab tag, and the tab listener uses that tag as the key
     * into tabColorMap.
     */
    private void addTab(int contentId, int name, int icon) {
        tabLayout.addTab(tabLayout.newTab().setCustomView(LayoutInflater.from(this).inflate(contentId, null)).setTag(Integer.valueOf(name)).setText(name).setIcon(icon));
    }

    private void setupTabs() {
        // Fill tab color map
        tabColorMap = new HashMap<>();
        tabColorMap.put(R.string.title_func_tab_color, new Integer[]{R.drawable.ic_func_rgb_g, R.drawable.ic_func_rgb_b});
        tabColorMap.put(R.string.title_func_tab_warm, new Integer[]{R.drawable.ic_func_warm_g, R.drawable.ic_func_warm_b});
        fragments = new ArrayList<>();
        fragments.add(new RGBWStaticColorFragment());
        fragments.add(new WarmColorFragment());
        // Tabs start with the unselected icon, index 0; selecting tab 0 in loadProfile switches it
        // to the selected one.
        addTab(R.layout.layout_tab_action_item, R.string.title_func_tab_color, tabColorMap.get(R.string.title_func_tab_color)[0]);
        addTab(R.layout.layout_tab_action_item, R.string.title_func_tab_warm, tabColorMap.get(R.string.title_func_tab_warm)[0]);
    }

    public void loadProfile() {
        // Playwith animation
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        String key = getIntent().getStringExtra("com.evvirio.ble.EXTRAS_PROFILE_NAME");
        // findFirst gives null when no profile has this label; the block below and
        // onCreateOptionsMenu both check for that.
        profile = getRealm().where(DeviceProfile.class).equalTo("label", key).findFirst();
        if (profile != null) {
            String name = "";
            // Active profiles show a translated name for the four known labels, e.g. "profileWork"
            // gives the profile_working string, and any other label leaves the title empty;
            // inactive profiles show their key as stored.
            if (profile.isActive()) {
                switch (profile.getLabel()) {
                    case "profileGetUp":
                        name = getResources().getString(R.string.profile_getup);
                        break;
                    case "profileExercise":
                        name = getResources().getString(R.string.profile_exercise);
                        break;
                    case "profileWork":
                        name = getResources().getString(R.string.profile_working);
                        break;
                    case "profileSleep":
                        name = getResources().getString(R.string.profile_sleep);
                        break;
                }
            } else {
                name = profile.getKey();
            }
            toolbarTitle.setText(name);
            profileName = profile.getLabel();
        }
        // The adapter reads fragments, so setupTabs must already have run.
        viewPager.setAdapter(new EditPagerAdapter(getFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int i) {
                // Swiping selects the matching tab, whose listener calls setCurrentItem back with
                // the same position, so tabs and pages stay in step.
                tabLayout.getTabAt(i).select();
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Works only for tags that are keys of tabColorMap, which addTab guarantees for
                // the tabs created here.
                tab.setIcon(tabColorMap.get(tab.getTag())[1]);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setIcon(tabColorMap.get(tab.getTag())[0]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tab.setIcon(tabColorMap.get(tab.getTag())[1]);
            }
        });
        // Triggers the tab listener for the first tab so it shows its selected icon; the pager
        // starts on page 0 in either case.
        tabLayout.getTabAt(0).select();
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_profile_edit);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setupTabs();
        loadProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_control, menu);
        // Get switch
        powerSwitch = (SwitchCompat) MenuItemCompat.getActionView(menu.findItem(R.id.device_power_switch));
        // Reads profile, which loadProfile set during onCreate, before this menu is created. With
        // no stored profile there is nothing to lock, and the switch stays off and disabled.
        if (profile != null) {
            powerSwitch.setChecked(profile.isLocked());
            // The listener is attached after setChecked, so restoring the stored state does not
            // write it back to Realm.
            powerSwitch.setOnCheckedChangeListener(powerCheckListener);
        } else powerSwitch.setEnabled(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands out the prebuilt fragments from the list instead of creating new ones, and attaches a
     * new arguments bundle whenever a page is requested.
     */
    class EditPagerAdapter extends FragmentPagerAdapter {
        public EditPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if ((position >= 0) && (position <= fragments.size())) {
                fragment = fragments.get(position);
                Bundle args = new Bundle();
                // Every page gets the same edit-mode value, 2, together with the profile label.
                args.putInt("com.evvirio.ble.EXTRAS_EDIT_MODE", 2);
                args.putString("com.evvirio.ble.EXTRAS_PROFILE_NAME", profileName);
                fragment.setArguments(args);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the fragment list, which setupTabs fills with two entries.
            return fragments.size();
        }
    }
}
