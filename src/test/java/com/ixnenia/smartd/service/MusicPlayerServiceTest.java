/*
 * Checks, under Robolectric, that binding MusicPlayerService with a device-address extra returns
 * an IMusicPlayer whose calls drive the service's own MediaPlayer. The service is built and bound
 * directly through onBind, and its private player field is read by reflection, so playback state
 * is checked on the player itself. The calls then run in order: two data sources, play, seek,
 * pause, next and stop.
 */
package com.ixnenia.smartd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;

import com.ixnenia.smartd.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Bound with an address, MusicPlayerService hands out an IMusicPlayer that drives its player. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {

    @Test
    public void bindingReturnsAPlayerThatPlaysSeeksAndMovesOn() {
        for (String track : new String[]{"/music/a.mp3", "/music/b.mp3"}) {
            // Each path gets a duration of 180000 ms and no preparation delay, so the shadow
            // player can prepare these sources.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        Host.bindBluetoothLeService();
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        IMusicPlayer music = (IMusicPlayer) service.onBind(new Intent(RuntimeEnvironment.getApplication(), MusicPlayerService.class)
                .putExtra("com.evvirio.bluetooth.le.EXTRA_DEVICE_ADDRESS", "AA:00:00:00:00:08"));
        MediaPlayer player = ReflectionHelpers.getField(service, "player");

        music.setDataSource("/music/a.mp3");
        music.setDataSource("/music/b.mp3");
        music.play();
        assertTrue(player.isPlaying());
        music.seekTo(30000);
        // Runs the work queued on the main looper so that the seek has taken effect before the
        // position is read.
        ShadowLooper.idleMainLooper();
        assertEquals(30000, music.getPosition());
        music.pause();
        assertFalse(player.isPlaying());
        music.next();
        assertTrue(player.isPlaying());
        assertEquals(0, music.getPosition());
        // After next, the player is expected to hold a.mp3 again, which is read through its
        // shadow.
        assertEquals(DataSource.toDataSource("/music/a.mp3"), ((ShadowMediaPlayer) org.robolectric.shadow.api.Shadow.extract(player)).getDataSource());
        music.stop();
        assertFalse(player.isPlaying());
    }
}
