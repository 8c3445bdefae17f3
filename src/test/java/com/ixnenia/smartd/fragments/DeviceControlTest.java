/*
 * Robolectric tests drive the control screen for one light address and its six tabbed pages:
 * static colour, warm level, effects, camera picker, music visualiser and timer. Each test opens
 * the activity through open(), then works its views by calling them directly or by sending
 * synthetic touches. It then reads the frames the Light object recorded per characteristic with
 * last(), or the saved DeviceRecord. setUp gives every test a new light, a saved record named
 * "Desk" and a bound service, all under the same address, so the screen finds and talks to that
 * light.
 */
package com.ixnenia.smartd.fragments;

import static com.ixnenia.smartd.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.evvirio.model.DeviceRecord;
import com.evvirio.widget.MediaFilePickerActivity;
import com.ixnenia.smartd.DMEColorPicker;
import com.ixnenia.smartd.DeviceVisualizer;
import com.ixnenia.smartd.Host;
import com.ixnenia.smartd.Light;
import com.ixnenia.smartd.activities.DeviceControlActivity;
import com.ixnenia.smartd.activities.SettingsActivity;
import com.ixnenia.smartd.rgb_lighting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** One light's control screen and its pages, against a stand-in light. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {
    /**
     * One address is shared by the light, the saved record and the intent extras; the screen only
     * reaches this light because all three agree.
     */
    private static final String ADDRESS = "AA:00:00:00:00:07";
    private Light light;
    private DeviceRecord record;
    private com.evvirio.ble.BluetoothLeService service;

    @Before
    public void setUp() {
        // JUnit runs this before every test, so each test starts with a new light, a new record
        // and a new service binding.
        grant();
        light = Light.smartD(ADDRESS);
        // This record's custom colour slots are what the static colour test reads back after
        // saving into them.
        record = saveDevice(ADDRESS, "Desk");
        // The service is kept so a test can close the connection to ADDRESS after the screen is
        // open.
        service = Host.bindBluetoothLeService();
    }

    /**
     * The device name and address travel as extras. setup().visible() lays the views out so they
     * have real sizes, which the touch coordinates used below depend on.
     */
    private DeviceControlActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra("com.evvirio.ble.EXTRA_DEVICE_NAME", "SmartD-RGB")
                .putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", ADDRESS);
        DeviceControlActivity activity = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().visible().get();
        // Idled twice so that work queued while the first pass runs also finishes before the test
        // looks at the screen.
        idle();
        idle();
        return activity;
    }



    /**
     * Builds a colour write as the light receives it: a zero byte, then red, green and blue. For
     * example, Color.GREEN gives {0, 0, -1, 0}, because 255 cast to a byte is -1.
     */
    private static byte[] rgbFrame(int color) {
        return new byte[]{0, (byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color)};
    }


    @Test
    public void screenConnectsToTheLightAndItsSwitchPowersIt() {
        DeviceControlActivity activity = open();
        assertNotNull(activity.getBluetoothService());
        // The six tabs match the page indexes 0 to 5 that the tests below pass to page().
        assertEquals(6, ((android.support.design.widget.TabLayout) activity.findViewById(android.R.id.tabs)).getTabCount());
        assertEquals("SmartD-RGB", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // Flipping the toolbar switch writes one POWER frame each way; the test pins the exact
        // byte sent for on and for off.
        find(activity.findViewById(R.id.toolbar), SwitchCompat.class).setChecked(true);
        assertArrayEquals(new byte[]{0x3b}, light.last(Light.POWER));
        find(activity.findViewById(R.id.toolbar), SwitchCompat.class).setChecked(false);
        assertArrayEquals(new byte[]{0x24}, light.last(Light.POWER));

        // The settings item on the toolbar menu has to start SettingsActivity, which the activity
        // shadow's next started intent shows.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staticColourSendsTheWheelAndStoresSlots() {
        DeviceControlActivity activity = open();
        View page = page(activity, 0).getView();
        DMEColorPicker wheel = page.findViewById(R.id.color_picker);
        // The touch lands right of centre and a third of the way down, inside the disc, so it
        // picks some colour. The write must equal whatever getColor then reports, so the test does
        // not depend on the exact hue.
        touch(wheel, wheel.getWidth() / 2f + wheel.getWidth() / 8f, wheel.getHeight() / 3f);
        assertArrayEquals(rgbFrame(wheel.getColor()), light.last(Light.WRITE));
        int wheelColour = wheel.getColor();

        ImageButton slot2 = page.findViewById(R.id.custom_color_2);
        // The slot is clicked before the context action so that the action applies to slot 2;
        // saving the current colour stores the wheel's colour in the record.
        slot2.performClick();
        activity.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, new org.robolectric.fakes.RoboMenuItem(R.id.action_save_current_color));
        assertTrue(record.hasCustomColor2());
        assertEquals(wheelColour, record.getCustomColor2());
        ImageButton slot4 = page.findViewById(R.id.custom_color_4);
        slot4.performClick();
        // Adding green fills slot 4 with Color.GREEN; clicking the filled slot afterwards sends
        // green to the light.
        activity.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, new org.robolectric.fakes.RoboMenuItem(R.id.action_add_green));
        assertEquals(Color.GREEN, record.getCustomColor4());
        slot4.performClick();
        assertArrayEquals(rgbFrame(Color.GREEN), light.last(Light.WRITE));

        // A second activity rebuilds page 0 from the stored record, and each slot button shows its
        // stored colour as a ColorDrawable.
        View reopened = page(open(), 0).getView();
        assertEquals(wheelColour, ((ColorDrawable) ((ImageButton) reopened.findViewById(R.id.custom_color_2)).getDrawable()).getColor());
        assertEquals(Color.GREEN, ((ColorDrawable) ((ImageButton) reopened.findViewById(R.id.custom_color_4)).getDrawable()).getColor());

        // a tall, narrow wheel fits its width: the band just below its disc sets the value
        DMEColorPicker tall = new DMEColorPicker(activity);
        // At 360 by 640 the width is the limit, so the disc's size is set by the 360 px width and
        // leaves room below it.
        tall.layout(0, 0, 360, 640);
        touch(tall, 180, 440);
        assertEquals(Color.HSVToColor(new float[]{0, 0, 0.5f}), tall.getColor());
    }

    @Test
    public void warmBarSendsTheLevelAndKeepsASidewaysDrag() {
        DeviceControlActivity activity = open();
        CircularSeekBar bar = page(activity, 1).getView().findViewById(R.id.seekbar_white_brightness);
        // Bottom centre of the ring reads as 50, half the range. The profile test's touch at the
        // right middle reads 25, so progress runs clockwise from the top. The frame puts the level
        // in the first byte and zeros after it.
        touch(bar, bar.getWidth() / 2f, bar.getHeight());
        assertEquals(50, bar.getProgress());
        assertArrayEquals(new byte[]{50, 0, 0, 0}, light.last(Light.WRITE));

        // A finger on the ring's bottom drags to the right, as the pager sees it.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Window positions are turned into the pager's own coordinates, because the pager takes
        // events relative to itself.
        int[] barAt = new int[2], pagerAt = new int[2];
        bar.getLocationInWindow(barAt);
        pager.getLocationInWindow(pagerAt);
        // The finger starts at 90% of the bar's height, near the bottom of the ring and inside the
        // bar.
        float x = barAt[0] - pagerAt[0] + bar.getWidth() / 2f, y = barAt[1] - pagerAt[1] + bar.getHeight() * 0.9f;
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 16 ms apart, each 4% of the bar's width further right, reach 40% of the width
        // by the release at 176 ms.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * i, MotionEvent.ACTION_MOVE, x + bar.getWidth() * 0.04f * i, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 176, MotionEvent.ACTION_UP, x + bar.getWidth() * 0.4f, y, 0));
        idle();
        // The pager stays on page 1, so the bar kept the drag instead of the pager turning the
        // page.
        assertEquals(1, pager.getCurrentItem());
        // Moving right along the bottom goes from the 50 at the bottom toward the 25 at the right,
        // so progress falls below 45. The last write carries that new level.
        assertTrue(bar.getProgress() < 45);
        assertArrayEquals(new byte[]{(byte) bar.getProgress(), 0, 0, 0}, light.last(Light.WRITE));
    }

    @Test
    public void effectsShowTheLightsModeAndSendTheChosenOne() {
        // The light reports effect code 0x31 with speed byte 5 before the screen opens, so the
        // page must show that state on load.
        light.set(Light.COLOR_MODE, new byte[]{0x31, 5});
        ColorModeFragment fragment = (ColorModeFragment) page(open(), 2);
        View page = fragment.getView();
        ListView effects = page.findViewById(android.R.id.list);
        int selected = -1;
        // The highlighted row is the one whose background is the accent colour. If no row matched,
        // selected would stay -1 and getItem would fail.
        for (int i = 0; i < effects.getAdapter().getCount(); i++) {
            View row = effects.getAdapter().getView(i, null, effects);
            if (row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == activityColour(R.color.colorAccent)) selected = i;
        }
        assertEquals(0x31, ((com.evvirio.ble.LightEffect) effects.getAdapter().getItem(selected)).getEffectCode());
        // The test pins how the stored speed byte 5 is shown on screen, as "3".
        assertEquals("3", fragment.tbSpeed.getText().toString());

        ((SeekBar) page.findViewById(R.id.seekbar_speed)).setProgress(6);
        effects.performItemClick(effects, 0, 0);
        idle();
        byte code = ((com.evvirio.ble.LightEffect) effects.getAdapter().getItem(0)).getEffectCode();
        assertArrayEquals(new byte[]{code, 13}, light.last(Light.COLOR_MODE));
    }

    private static int activityColour(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void cameraSendsTheColourUnderThePointer() throws InterruptedException {
        // Registering camera id 0 gives the page a camera it can open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        DeviceControlActivity activity = open();
        ((android.support.design.widget.TabLayout) activity.findViewById(android.R.id.tabs)).getTabAt(3).select();
        CameraColorPickerFragment camera = (CameraColorPickerFragment) page(activity, 3);
        // Polls for up to 500 × 10 ms = 5 s until the preview exists, sleeping and then idling the
        // main looper on each pass.
        for (int i = 0; i < 500 && camera.preview == null; i++) {
            Thread.sleep(10);
            idle();
        }
        Camera.Size size = camera.camera.getParameters().getPreviewSize();
        // The frame is laid out like the camera's default NV21 preview: a Y plane of width ×
        // height bytes, then half as many bytes of interleaved V,U pairs. Here Y is 120, V is 200
        // and U is 90.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 120);
        for (int i = size.width * size.height; i < frame.length; i += 2) {
            frame[i] = (byte) 200;
            frame[i + 1] = (byte) 90;
        }
        // Full-range YUV to RGB gives these values: R = 120 + 1.402 × 72 ≈ 221, G = 120 − 0.344 ×
        // (−38) − 0.714 × 72 ≈ 82, B = 120 + 1.772 × (−38) ≈ 53.
        int expected = Color.rgb(221, 82, 53);

        // With auto-select off, a preview frame sends nothing, so no WRITE frame has been recorded
        // yet.
        shadowOf(camera.camera).invokePreviewCallback(frame);
        assertEquals(null, light.last(Light.WRITE));
        // Once auto-select is on, each preview frame writes the colour it finds.
        camera.toggleButtonAutoSelect.setChecked(true);
        shadowOf(camera.camera).invokePreviewCallback(frame);
        assertArrayEquals(rgbFrame(expected), light.last(Light.WRITE));

        camera.toggleButtonAutoSelect.setChecked(false);
        // The recorded frames are cleared so the next write can only come from the click on the
        // preview.
        light.frames.clear();
        light.uuids.clear();
        // Clicking the preview sends the colour of the last frame even with auto-select off.
        camera.preview.performClick();
        assertArrayEquals(rgbFrame(expected), light.last(Light.WRITE));
    }

    @Test
    @Config(shadows = DeviceVisualizer.class)
    public void musicPlaysPickedFilesAndSendsTheStrongestBand() throws Exception {
        File folder = Environment.getExternalStorageDirectory();
        folder.mkdirs();
        // Every file gets a 200000 ms duration so the media player shadow can prepare it.
        // notes.txt is there to show that the picker leaves it out.
        for (String name : new String[]{"a.mp3", "b.wav", "notes.txt"}) {
            File file = new File(folder, name);
            file.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        DeviceControlActivity activity = open();
        MusicVisualizerFragment music = (MusicVisualizerFragment) page(activity, 4);
        // The select button starts the picker for a result. The test builds the picker from that
        // exact intent so the result can be routed back.
        music.btnSelectMusic.performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        MediaFilePickerActivity picker = Robolectric.buildActivity(MediaFilePickerActivity.class, pick.intent).setup().get();
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Only the two audio files are listed, so rows 0 and 1 are a.mp3 and b.wav.
        assertEquals(2, files.getCount());
        files.setItemChecked(0, true);
        files.setItemChecked(1, true);
        // button1 confirms the checked rows. The picker's result intent is then handed back to the
        // control activity as an OK result.
        picker.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.button1));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();

        // The player is private, so it is read by reflection to check its state.
        MediaPlayer player = ReflectionHelpers.getField(music, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals("a.mp3", music.tvFilename.getText().toString());
        // Fast forward moves on to b.wav and rewind comes back to a.mp3, so the chosen files play
        // in the order they were listed.
        music.btnFastForward.performClick();
        idle();
        assertEquals("b.wav", music.tvFilename.getText().toString());
        music.btnFastRewind.performClick();
        idle();
        assertEquals("a.mp3", music.tvFilename.getText().toString());

        // Bottom centre is half the ring, so the seek lands at 200000 / 2 = 100000 ms.
        touch(music.csbSeekPlay, music.csbSeekPlay.getWidth() / 2f, music.csbSeekPlay.getHeight());
        assertEquals(100000, player.getCurrentPosition());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // One step up and one step down bring the music stream back to where it started, and the
        // label shows that value.
        music.btnVolumeUp.performClick();
        idle();
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        music.btnVolumeDown.performClick();
        idle();
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Integer.toString(volume), music.tvVolume.getText().toString());

        // The shadow visualizer takes the FFT from the source set below, and triggerDataCapture
        // hands it to the page's capture listener.
        Visualizer visualizer = ReflectionHelpers.getField(music, "visualizer");
        ShadowVisualizer shadow = org.robolectric.shadow.api.Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Band 5 (510 to 630 Hz) is the strongest: bins of 43 Hz, bins 12 to 14.
                for (int bin = 12; bin <= 14; bin++) fft[2 * bin] = 120;
                return Visualizer.SUCCESS;
            }
        });
        shadow.triggerDataCapture();
        idle();
        // smoothed band 0.15 * 5 / 12, mapped to hue: red 255, green 37 * 255 / 60, blue 0
        assertArrayEquals(new byte[]{0, (byte) 255, (byte) 157, 0}, light.last(Light.WRITE));

        // Play/pause stops the player that the picked files started.
        music.btnPlayPause.performClick();
        idle();
        assertTrue(!player.isPlaying());
    }

    @Test
    public void timerShowsTheLightsTimerWrapsItsStepsAndSavesIt() {
        // Bytes 6 to 10 hold the start hour 23, start minute 55, end hour 6, end minute 0 and an
        // on flag of 1, which the assertions below show. The leading bytes are not checked.
        light.set(Light.RTC, new byte[]{0x07, (byte) 0xEA, 11, 14, 9, 30, 23, 55, 6, 0, 1});
        TimerFragment timer = (TimerFragment) page(open(), 5);
        assertEquals("23", timer.tvStartTimeHour.getText().toString());
        assertEquals("55", timer.tvStartTimeMin.getText().toString());
        assertEquals("06", timer.tvEndTimeHour.getText().toString());
        assertEquals("00", timer.tvEndTimeMin.getText().toString());
        assertTrue(timer.switchTimerOnOff.isChecked());

        // Each touch at (1, 1) lands inside its button, and every step wraps around: start hour 23
        // → 00, start minute 55 → 00, end minute 00 → 55, end hour 06 → 05.
        touch(timer.btnStartTimeUp, 1, 1);
        touch(timer.btnStartTimeUp2, 1, 1);
        touch(timer.btnEndTimeDown2, 1, 1);
        touch(timer.btnEndTimeDown, 1, 1);
        assertEquals("00", timer.tvStartTimeHour.getText().toString());
        assertEquals("00", timer.tvStartTimeMin.getText().toString());
        assertEquals("55", timer.tvEndTimeMin.getText().toString());
        assertEquals("05", timer.tvEndTimeHour.getText().toString());

        // With the switch off, saving writes an RTC frame whose bytes 6 to 10 are start 0:00, end
        // 5:55 and flag 0.
        timer.switchTimerOnOff.setChecked(false);
        timer.btnTimerSave.performClick();
        byte[] frame = light.last(Light.RTC);
        assertArrayEquals(new byte[]{0, 0, 5, 55, 0}, java.util.Arrays.copyOfRange(frame, 6, 11));
    }

    @Test
    public void timerOfALightNoLongerConnectedOpensAndSaysItWasNotSent() {
        DeviceControlActivity activity = open();
        // The connection is closed after the screen opens. The timer page still opens, and saving
        // shows the connection-failed toast.
        service.close(ADDRESS);
        TimerFragment timer = (TimerFragment) page(activity, 5);
        timer.btnTimerSave.performClick();
        assertEquals(timer.getString(R.string.dialog_msg_connection_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
