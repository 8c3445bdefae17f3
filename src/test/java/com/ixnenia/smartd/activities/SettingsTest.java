/*
 * Checks SettingsActivity's three headers and, for each preference screen, that a preference's
 * summary follows a new value. open starts the activity straight on one fragment through
 * EXTRA_SHOW_FRAGMENT. The test then calls each preference's change listener by hand, which
 * updates the summary without any dialog.
 */
package com.ixnenia.smartd.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.ixnenia.smartd.rgb_lighting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The settings headers, each opening its preference screen whose summaries follow the values. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static PreferenceFragment open(Class<?> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling commits the fragment so it is the first one the fragment manager holds.
        ShadowLooper.idleMainLooper();
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void headersOpenScreensWhoseSummariesFollowTheValues() {
        SettingsActivity headers = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = headers.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Header 1 is expected to be the notifications header.
        assertEquals(headers.getString(R.string.pref_header_notifications),
                ((PreferenceActivity.Header) list.getAdapter().getItem(1)).getTitle(headers.getResources()).toString());

        PreferenceFragment general = open(SettingsActivity.GeneralPreferenceFragment.class);
        Preference text = general.findPreference("example_text");
        // Free text is expected to show as its own summary.
        text.getOnPreferenceChangeListener().onPreferenceChange(text, "Evening");
        assertEquals("Evening", text.getSummary().toString());
        Preference list2 = general.findPreference("example_list");
        // List value 0 is expected to show its entry, When asked, rather than the raw value.
        list2.getOnPreferenceChangeListener().onPreferenceChange(list2, "0");
        assertEquals("When asked", list2.getSummary().toString());

        Preference ringtone = open(SettingsActivity.NotificationPreferenceFragment.class).findPreference("notifications_new_message_ringtone");
        // An empty ringtone value is expected to show the silent string.
        ringtone.getOnPreferenceChangeListener().onPreferenceChange(ringtone, "");
        assertEquals(ringtone.getContext().getString(R.string.pref_ringtone_silent), ringtone.getSummary().toString());

        Preference sync = open(SettingsActivity.DataSyncPreferenceFragment.class).findPreference("sync_frequency");
        // Sync value 60 is expected to show as its entry, 1 hour.
        sync.getOnPreferenceChangeListener().onPreferenceChange(sync, "60");
        assertEquals("1 hour", sync.getSummary().toString());
    }
}
