/*
 * Plays user-picked audio files as a playlist and turns the live spectrum of the playing track
 * into an RGB color sent to a Bluetooth LED device. A file picker result fills playlist, and
 * runPlaylist attaches a Visualizer to the player's audio session and starts the first track.
 * onCompletion and the skip buttons then move currentIndex. Each FFT capture passes through
 * handleFftData to processFftData, which smooths the dominant low band into a level, maps it to a
 * color and calls sendColor. playerState tracks the MediaPlayer's state and gates the play button
 * and the progress updater.
 */
package com.ixnenia.smartd.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvirio.widget.MediaFilePickerActivity;
import com.ixnenia.smartd.rgb_lighting.R;
import com.pheelicks.visualizer.VisualizerView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 음악 재생 및 블루투스 스마트 디바이스 LED 제어
 */
public class MusicVisualizerFragment extends BaseDeviceFragment
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
                                        com.devadvance.circularseekbar.CircularSeekBar.OnCircularSeekBarChangeListener {

    //----------------- F I E L D  S -----------------//

    private static final String logTag = MusicVisualizerFragment.class.getSimpleName();

    // 재생 가능한 음악 포맷
    private static final String[] audioExtensions = { ".MP3", ".WAV", ".M4A" };

    // UI 패널 항목
    @Bind(R.id.visualizerView) VisualizerView mVisualizerView;
    @Bind(R.id.btn_fast_forward) ImageButton btnFastForward;
    @Bind(R.id.btn_rewind) ImageButton btnFastRewind;
    @Bind(R.id.btn_play_pause) ImageButton btnPlayPause;
    @Bind(R.id.btn_volume_up) ImageButton btnVolumeUp;
    @Bind(R.id.btn_volume_down) ImageButton btnVolumeDown;
    @Bind(R.id.btn_music_select) ImageButton btnSelectMusic;
    @Bind(R.id.tv_volume) TextView tvVolume;
    @Bind(R.id.tv_filename) TextView tvFilename;
    @Bind(R.id.csb_seek_play) com.devadvance.circularseekbar.CircularSeekBar csbSeekPlay;
    @Bind(R.id.tv_timer_text) TextView tvDurationLabel;

    // 음악 관련 객체들
    private static AudioManager audioManager;
    // 최대 볼륨
    private int    maxVolume = -1;
    /**
     * Created once in onCreate and reused for every track through resetPlayer; it is set to null
     * only in cleanUp.
     */
    private MediaPlayer mediaPlayer;
    // 플레이 상태 enum
    private enum PlaybackState {
        idle,           // 음악 init 전
        initialized,    // 음악 init 후, prepare 전
        preparing,      // async 용
        prepared,       // mediaPlayer.prepare() 완료후
        started,        // mediaPlayer.start() 완료 후
        paused,
        stopped,
        playbackCompleted, // 곡 재생이 모두 끝났을 때
        end,            // 플레이어가 종료되었을 때
        error
    }
    /**
     * Changed only through setPlayerState; the play button, the progress updater and onCreateView
     * read it to decide what may be called on mediaPlayer.
     */
    private PlaybackState    playerState = PlaybackState.idle;
    private Handler          handler = new Handler();
    /**
     * Refreshes the time label and the seek bar every 100 ms. It posts itself again only while
     * playerState is started, so a pause or a finished track ends the chain without removing it.
     * Playback that starts again needs a fresh scheduleProgressUpdate.
     */
    private Runnable         progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if(playerState == PlaybackState.started) {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();

                tvDurationLabel.setText(String.format("%s / %s",
                        formatTime(currentDuration), formatTime(totalDuration)));
                // Updating progress bar
                int progress = positionToProgress(currentDuration, totalDuration);
                csbSeekPlay.setProgress(progress);

                // Running this thread after 100 milliseconds
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Replaced by setupVisualizer for each new playlist and released in cleanUp.
     */
    private Visualizer       visualizer = null;
    /**
     * repeat replays the finished track in onCompletion, and loopPlaylist wraps from the last
     * track to the first; nothing in this class changes either flag.
     */
    private boolean          repeat = false;
    private boolean          loopPlaylist = true;

    private ArrayList<Uri> playlist = new ArrayList<Uri>();
    /**
     * -1 means no track has been chosen yet. Loading a playlist sets it to 0, and the next and
     * previous methods wrap it within the playlist bounds.
     */
    private int currentIndex = -1;

    // color mapping
    private int red = 0, green = 0, blue = 0;
    // 재생 음악에서 스펙트럼 정보 (magnitude of selected frequency range)를 얻기 위한 설정
    private int[] bandEdges = {100, 200, 300, 400, 510, 630, 770, 920, 1080, 1270, 1480, 1720,
            2000, 2320, 2700, 3150, 3700, 4400, 5300, 6400, 7700, 9500, 12000, 15500};
    /**
     * Maps each even FFT index, the real part of a bin, to a band from 0 to 23; it is built on the
     * first capture and kept from then on.
     */
    private int[] sampleBands = null;
    /**
     * Summed energy per band, zeroed and refilled on every capture.
     */
    private float[] bandMagnitudes = new float[24];
    /**
     * Exponentially smoothed band level passed to mapLevelToColor; it carries over from one
     * capture to the next.
     */
    private float smoothedBand = 0.0f;
    /**
     * In Hz: Visualizer reports milliHertz and setupVisualizer divides by
     * 1000, e.g. 44100000 -> 44100. It stays -1 until setupVisualizer runs.
     */
    private int samplingRateHz = -1;
    /**
     * Bytes per FFT capture as set in setupVisualizer; together with samplingRateHz it fixes the
     * frequency of each bin in processFftData.
     */
    private int captureSize = -1;

    private String hostDeviceName;
    private String hostDeviceAddress;

    //----------------- L I F E  C Y C L E  & E V E N T -----------------//

    public MusicVisualizerFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(logTag, "onCreate ");

        // Read before super.onCreate and kept; increaseVolume clamps to it, so with a maximum of
        // 15 the up button stops at 15.
        maxVolume = ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE))
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

        // The player belongs to the fragment, not to its view, so playback continues across
        // onCreateView calls. Listeners are attached before any track is loaded.
        mediaPlayer = new MediaPlayer();
        attachListeners(mediaPlayer);
        setPlayerState(PlaybackState.idle);
        // Visualizer capture needs RECORD_AUDIO. setupVisualizer catches anything its setup
        // throws, so without the grant music still plays but no colors are sent.
        requestRecordPermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i(logTag, "onCreateView: ");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_setting_music_visualizer, container, false);
        // The view is rebuilt on every onCreateView while the player state persists, so the lines
        // below restore the UI from that state.
        ButterKnife.bind(this, view);

        // A local manager, separate from the static one that getAudioManager caches.
        AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // 음량 init
        tvVolume.setText(Integer.toString(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));

        // 파일명은 긴 재생곡명이 길어질 경우, 패널 폭을 넘어서지 않도록
        tvFilename.setSelected(true);

        // CircularSeekBar
        csbSeekPlay.setIsTouchEnabled(false);
        // When the view is recreated during playback, seeking is enabled again and the pause icon
        // is shown; otherwise the seek bar stays untouchable until a track starts.
        if(playerState == PlaybackState.started) {
            csbSeekPlay.setIsTouchEnabled(true);
            csbSeekPlay.setOnSeekBarChangeListener(this);
            btnPlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_circle_outline));
        }

        if(playlist.size() > 0 && currentIndex >= 0)
            showFilename(playlist.get(currentIndex));

        // audio manager 볼륨 컨트롤 장애 (from api 21)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On a fixed-volume device setStreamVolume has no effect, so both volume buttons are
            // disabled.
            if (audioManager.isVolumeFixed()) {
                btnVolumeUp.setEnabled(false);
                btnVolumeDown.setEnabled(false);
            }
        }

        // Both values come from the hosting activity's intent. hostDeviceAddress is the target of
        // every sendColor.
        final Intent intent = getActivity().getIntent();
        hostDeviceName = intent.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_NAME");
        hostDeviceAddress = intent.getStringExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS");

        return view;
    }

    @Override
    public void onStart()
    {
        Log.i(logTag, "onStart: ");
        super.onStart();
    }

    @Override
    public void onResume()
    {
        Log.i(logTag, "onResume ");

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(logTag, "onPause ");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy ");

        super.onDestroy();
        // cleanUp runs after super.onDestroy and stops the progress updater before releasing the
        // player that the updater reads.
        cleanUp();
    }

    @OnClick(R.id.btn_music_select)
    public void onSelectMusic() {
        openFilePicker();
    }

    @OnClick(R.id.btn_play_pause)
    public void onPlayButtonClick()
    {
        Log.d(logTag, "onPlayButtonClick - isPlaying:" + mediaPlayer.isPlaying());

        if(mediaPlayer.isPlaying())
        {
            pauseMusic();
        }
        else
        {
            try
            {
                // Only states in which MediaPlayer.start is legal resume playback here. idle means
                // nothing is loaded, so the picker opens instead. initialized, preparing, stopped,
                // error and end reach the log branch.
                if(playerState == PlaybackState.paused
                        || playerState == PlaybackState.playbackCompleted
                        || playerState == PlaybackState.prepared)
                {
                    mediaPlayer.start();
                    setPlayerState(PlaybackState.started);
                    btnPlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_circle_outline));

                    csbSeekPlay.setIsTouchEnabled(true);
                    csbSeekPlay.setOnSeekBarChangeListener(this);

                    // 진행도 표시 업데이트
                    scheduleProgressUpdate();
                }
                else if(playerState == PlaybackState.idle)
                {
                    openFilePicker();
                }
                else
                {
                    Log.d(logTag, "invalid state during onPlayButtonClick: " + playerState.toString());
                }
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
    }

    // 다음곡으로 이동 시에
    @OnClick(R.id.btn_fast_forward)
    public void onFastForward()
    {
        playNextMusic();
    }

    // 이전곡으로 이동 시에
    @OnClick(R.id.btn_rewind)
    public void onFastRewind()
    {
        playPreviousMusic();
    }

    // 볼륨 증가 시에
    @OnClick(R.id.btn_volume_up)
    public void onVolumeUp()
    {
        increaseVolume();
    }

    // 볼륨 감소 시에
    @OnClick(R.id.btn_volume_down)
    public void onVolumeDown()
    {
        decreaseVolume();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {

        // error is recorded first, then resetPlayer puts the player back to idle so a later pick
        // can load a track. Returning false reports the error as unhandled, which makes
        // MediaPlayer call onCompletion next.
        setPlayerState(PlaybackState.error);
        String errorStatus = "onError: " + String.format("what= %d, extra= %d", what, extra);
        Log.e(logTag, errorStatus);
        resetPlayer(mp);
        setPlayerState(PlaybackState.idle);

        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Info events are ignored; returning false leaves them unhandled.
        return false;
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    // 음악 건별 재생 시 완료 시, 다음 곡 처리를 위하여
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        try{
            Log.i(logTag, "onCompletion");
            // The finished state and the play icon are set first, so the play button can restart
            // the track if nothing below starts another one.
            setPlayerState(PlaybackState.playbackCompleted);
            btnPlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_circle_outline));

            if(repeat)
            {
                Log.i(logTag, "onCompletion: repeat= true -> nextMusicIdx= " + Integer.toString(currentIndex));
                // Replays the same track from the start; currentIndex is unchanged.
                mp.start();
            }
            else
            {
                // Example with three tracks: from index 0 or 1 the next track plays. From index 2
                // playback wraps to 0 only when loopPlaylist is set; otherwise it stops with the
                // play icon shown. An empty playlist does nothing.
                if(playlist.size() > 0 && (currentIndex + 1) < playlist.size())
                {
                    currentIndex += 1;
                    Log.i(logTag, "onCompletion: nextMusicIdx= " + Integer.toString(currentIndex));
                    playMusic(playlist.get(currentIndex));
                }
                else if(playlist.size() > 0 && (currentIndex + 1) == playlist.size() && loopPlaylist)
                {
                    // 처음부터 반복
                    currentIndex = 0;
                    Log.i(logTag, "onCompletion: loopPlaylist= true -> nextMusicIdx= " + Integer.toString(currentIndex));
                    playMusic(playlist.get(currentIndex));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // music file selection result 처리
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result replaces the whole playlist, and runPlaylist then starts it from
        // the first entry.
        if (resultCode == Activity.RESULT_OK && null != data)
        {
            playlist.clear();
            currentIndex = -1;

            // Set up the filtering mechanism
            FilenameFilter filter = new FilenameFilter()
            {
                @Override
                public boolean accept(final File dir, final String name)
                {
                    boolean ext = false;

                    for (final String ex : audioExtensions)
                    {
                        // Case-insensitive suffix check: song.mp3 becomes SONG.MP3 and matches
                        // .MP3, while song.flac matches none.
                        ext |= name.toUpperCase().endsWith(ex);
                    }

                    return ext;
                }
            };

            if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            {
                // The extra defaults to true when absent, so the multiple-selection path is the
                // usual one.
                if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true))
                {
                    // Multiple selection is supported. Traverse through the files.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        // ClipData holds one URI per picked item. A directory is expanded one
                        // level through the audio filter, while a file picked directly is added
                        // without that check.
                        final ClipData clip = data.getClipData();

                        if (clip != null)
                        {
                            for (int i = 0; i < clip.getItemCount(); i++)
                            {
                                final Uri uri = clip.getItemAt(i).getUri();
                                final File file = new File(uri.getPath());
                                if (file.isDirectory())
                                {
                                    // Get a list of matching files in the directory
                                    final File[] files = file.listFiles(filter);

                                    for (final File f : files)
                                    {
                                        // Add the matching files to the list
                                        addToPlaylist(Uri.parse(f.toURI().toString()));
                                    }
                                }
                                else if (file.isFile())
                                {
                                    addToPlaylist(uri);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Selected paths are returned as a list of strings
                        final ArrayList<String> files = data
                                .getStringArrayListExtra("nononsense.intent.PATHS");

                        // Older platforms get plain path strings under this extra instead of
                        // ClipData.
                        if (files != null)
                        {
                            for (final String file : files)
                            {
                                addToPlaylist(Uri.parse(file));
                            }
                        }
                    }
                }
                else
                {
                    // Single selection is supported.
                    addToPlaylist(data.getData());
                }
            }

            // Runs even when nothing matched; runPlaylist then only sets up the visualizer.
            runPlaylist();
        }
    }

    /**
     * Converts a seek-bar percentage to milliseconds at whole-second precision. Example: progress
     * 50 of 245000 ms gives 245 s times 0.5 = 122.5, truncated to 122 and returned as 122000.
     */
    public int progressToMillis(int progress, int totalDuration)
    {
        return ((int)(totalDuration/1000 * (progress / 100.0))) * 1000;
    }

    /**
     * Inverse of progressToMillis: both times are truncated to whole seconds before dividing.
     * Example: 61500 of 245000 ms gives 61/245*100 = 24.9, returned as 24.
     */
    public int positionToProgress(long position, long totalDuration){
        Double progress = (double) 0;
        progress = (((double)(int) (position/1000))/((int) (totalDuration/1000)))*100;
        return progress.intValue();
    }

    /**
     * Builds m:ss, prefixed with h: once the time reaches an hour; minutes are not padded.
     * Example: 3725000 ms gives 1:2:05, and 65000 ms gives 1:05.
     */
    public String formatTime(long millis)
    {
        String output = "";

        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) (millis % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((millis % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        String secs;
        if (seconds < 10) {
            secs = "0" + seconds;
        } else {
            secs = "" + seconds;
        }

        if (hours > 0) {
            output = hours + ":";
        }

        output = output + minutes + ":" + secs;

        return output;
    }

    public void scheduleProgressUpdate(){
        // Each call posts one more run. onStartTrackingTouch removes the pending one first so only
        // a single chain remains.
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Progress is read only when the touch ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(com.devadvance.circularseekbar.CircularSeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(com.devadvance.circularseekbar.CircularSeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        scheduleProgressUpdate();

    }

    @Override
    public void onStopTrackingTouch(com.devadvance.circularseekbar.CircularSeekBar seekBar) {
        // Stops the updater so it cannot overwrite the dragged position. It then seeks to the
        // chosen point and starts playing, even if the track was paused before.
        handler.removeCallbacks(progressUpdater);

        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = progressToMillis(seekBar.getProgress(), totalDuration);

        mediaPlayer.seekTo(currentPosition);
        mediaPlayer.start();
        setPlayerState(PlaybackState.started);
        btnPlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_circle_outline));

        // 진행도 표시 업데이트
        scheduleProgressUpdate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 1 is the request code that requestRecordPermission uses; only the outcome is logged.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(logTag, "record audio permission granted");
                }
            }
        }
    }

    //----------------- M E T H O D  S -----------------//

    /**
     * 레벨(0~0.5)을 색상 그라데이션 상의 RGB 값으로 변환한다.
     */
    private void mapLevelToColor(float level) {

        // Scales the level to a hue step from 0 to 300, clamped at level 0.5. Each 60-step segment
        // ramps one channel: red to yellow, green, cyan, blue and magenta. Example: level 0.25
        // gives inc 150, the third segment, so red 0, green 255 and blue (150-120)*255/60 = 127.
        // Level 0 is pure red. A level of 0.5 or more gives inc 300, which lands in the last
        // branch with red 255 and blue 255.
        int inc = (int)(300 * Math.min(2*level, 1.0f));
        if (inc < 60 ) {
            blue = 0;
            red = 255;
            green = inc * 255/60;
        } else if (inc < 60*2) {
            blue = 0;
            red = 255 - (inc - 60) * 255 / 60;
            green = 255;
        } else if (inc < 60*3) {
            red = 0;
            green = 255;
            blue = (inc - 60*2) * 255 / 60;
        } else if (inc < 60*4) {
            red = 0;
            blue = 255;
            green = 255 - (inc - 60*3) * 255 / 60;
        } else {
            blue = 255;
            green = 0;
            red = (inc - 60*4) * 255 / 60;
        }
    }

    /**
     * Called again after every reset, so this fragment keeps receiving completion, error and info
     * events.
     */
    private void attachListeners(MediaPlayer player)
    {
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnCompletionListener(this);
    }

    // 음악 재생
    private void playMusic(Uri selectedUri) throws IOException
    {
        try
        {
            // reset returns the player to idle, the state in which setDataSource is allowed,
            // whatever track or state came before.
            resetPlayer(mediaPlayer);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Only the URI's path is used, so the URI must name a local file.
            mediaPlayer.setDataSource(selectedUri.getPath());
            Log.i(logTag, "playMusic: "+ selectedUri.getPath());
            setPlayerState(PlaybackState.initialized);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (selectedUri != null)
        {
            try
            {
                // prepare is synchronous and blocks until the file is ready; the preparing state
                // is never set.
                mediaPlayer.prepare();
                setPlayerState(PlaybackState.prepared);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }

            showFilename(selectedUri);

            try
            {
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
                setPlayerState(PlaybackState.started);
                btnPlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_circle_outline));

                // Seeking is enabled only now that a duration exists for progressToMillis to scale
                // against.
                csbSeekPlay.setOnSeekBarChangeListener(this);
                csbSeekPlay.setIsTouchEnabled(true);

                // 진행도 표시 업데이트
                scheduleProgressUpdate();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void pauseMusic() {
        Log.i(logTag, "pauseMusic");

        if(mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            setPlayerState(PlaybackState.paused);
            btnPlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_circle_outline));
        }
    }

    // 다음 곡 재생 (마지막 곡 다음은 처음 곡)
    private void playNextMusic()
    {
        if (playlist.isEmpty())
            return;

        // stop comes first, and playMusic then resets the player before loading the next track.
        mediaPlayer.stop();
        // Wraps past the end: with three tracks, index 2 goes to 0, and -1 (nothing played yet)
        // also goes to 0.
        currentIndex = currentIndex + 1 >= playlist.size() ? 0 : currentIndex + 1;
        Log.i(logTag, "playNextMusic: " + Integer.toString(currentIndex));

        try
        {
            playMusic(playlist.get(currentIndex));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // 이전 곡 재생 (처음 곡 이전은 마지막 곡)
    private void playPreviousMusic()
    {
        if (playlist.isEmpty())
            return;

        mediaPlayer.stop();
        // Wraps before the start: with three tracks, index 0 goes to 2, and -1 also goes to 2.
        currentIndex = currentIndex - 1 < 0 ? playlist.size() - 1 : currentIndex - 1;
        Log.i(logTag, "playPreviousMusic: " + Integer.toString(currentIndex));

        try
        {
            playMusic(playlist.get(currentIndex));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void setPlayerState(PlaybackState state)
    {
        Log.i(logTag, String.format("setPlayerStatus: %s", state));
        playerState = state;
    }

    /**
     * FFT 데이터로 가장 강한 대역을 찾아 색상을 정하고 디바이스로 전송한다.
     */
    private void processFftData(byte[] data) {
        // Lf is the first FFT index used; Hf below is a bin's frequency in Hz.
        int Lf = 2;
        float magMax = 0.0f;
        int bandMax = 0;

        int length = data.length;

        // 초기 init 시에, 각 FFT 샘플이 속하는 주파수 대역을 구한다.
        if (sampleBands == null) {
            // Built once, on the first capture, using the samplingRateHz and captureSize that
            // setupVisualizer set before enabling capture. Bin k lies at
            // k*samplingRateHz/captureSize Hz, and band moves up by at most one per bin once the
            // current edge is passed. Example at 44100 Hz and 1024: bin 3 is 129 Hz, past 100, so
            // band 1 starts; bin 5 is 215 Hz, past 200, so band 2 starts. Only even indexes are
            // filled, and those are the only ones the magnitude loop reads.
            sampleBands = new int[data.length];
            int band = 0;
            int Hf = 0;
            for (int i=0; i<length; i+=2) {
                Hf = (i/2) * samplingRateHz / captureSize;
                if ((Hf > bandEdges[band]) && (band < 23)) {
                    band ++;
                }
                sampleBands[i] = band;
            }
        }

        // 인덱스 0~1 (DC, Nyquist 성분)은 제외하고 2부터 계산한다.
        float rfk, ifk;
        for (int band=0; band<24; band++) bandMagnitudes[band] = 0.0f;

        // Each bin is a real and imaginary byte pair at i and i+1. Squares are summed per band, so
        // a band's energy grows with the number of bins it covers.
        for (int i=Lf; i<length; i+=2) {
            rfk = data[i] / 255.0f;
            ifk = data[i+1] / 255.0f;

            // 각 주파수 대역의 magnitude를 구한다.
            bandMagnitudes[sampleBands[i]] += rfk*rfk + ifk*ifk;
        }


        // 최종 magnitude (sqrt * 4)
        for (int band=0; band<24; band++) {
            bandMagnitudes[band] = (float)Math.sqrt(bandMagnitudes[band]) * 4;
        }

        // 하위 12개 대역 중 가장 큰 magnitude를 가진 대역을 찾는다.
        for (int band=0; band<12; band++) {
            if (bandMagnitudes[band] > magMax) {
                magMax = bandMagnitudes[band];
                bandMax = band;
            }
        }
        // Moves 15% of the way toward bandMax/12 on each capture, so colors drift rather than
        // jump. Example: from 0 with bandMax 6 the level becomes 0.075, then 0.139 on the next
        // identical capture.
        smoothedBand = smoothedBand * 0.85f + ((float)bandMax/12) * 0.15f;
        mapLevelToColor(smoothedBand);

        // A color is computed on every capture but sent only while music plays; a failed send is
        // logged and the next capture tries again.
        if(mediaPlayer != null && mediaPlayer.isPlaying())
        {
            try
            {
                getBluetoothService();
                bluetoothService.sendColor(hostDeviceAddress, red, green, blue);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 블루투스 패킷 전송
    private void handleFftData(byte[] fft, int samplingRate) {
        // The samplingRate argument is not passed on; processFftData uses the samplingRateHz
        // stored by setupVisualizer.
        processFftData(fft);
    }

    private void resetPlayer(MediaPlayer player)
    {
        player.reset();
        attachListeners(player);
        setPlayerState(PlaybackState.idle);
    }

    private void showFilename(Uri nextUri)
    {
        // Only file URIs update the label; other schemes leave the previous name shown.
        if (nextUri.getScheme().equals("file"))
        {
            String fileName = nextUri.getLastPathSegment();
            tvFilename.setText(fileName);
            tvFilename.setSelected(true);
        }
    }

    private AudioManager getAudioManager()
    {
        // Cached in a static field on first use. increaseVolume and decreaseVolume read
        // audioManager directly only after this call has set it.
        if(audioManager == null)
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        return audioManager;
    }

    private void addToPlaylist(Uri selected)
    {
        playlist.add(selected);
    }

    private void cleanUp()
    {
        Log.d(logTag, "cleanUp: ");

        // Stopping the updater first keeps it from reading the player after release.
        handler.removeCallbacks(progressUpdater);

        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            setPlayerState(PlaybackState.end);
            mediaPlayer = null;
        }

        if (visualizer != null)
        {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }

        if(mVisualizerView != null)
        {
            mVisualizerView.release();
            mVisualizerView = null;
        }
    }

    private void increaseVolume()
    {
        // Example: volume 14 with a maximum of 15 becomes 15 and stays there on further presses.
        // Flags 0 changes the volume without showing the system volume panel.
        int curVolume = Math.min(getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) + 1, maxVolume);
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                curVolume,
                0);
        tvVolume.setText(String.format("%d", curVolume));
        Log.i(logTag, "onVolumeUp: " + Integer.toString(curVolume));
    }

    private void decreaseVolume()
    {
        int curVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
        // Clamped at 0, so further presses at zero volume change nothing.
        if(curVolume < 0) curVolume = 0;

        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                curVolume,
                0);
        tvVolume.setText(String.format("%d", curVolume));
        Log.i(logTag, "onVolumeDown: " + Integer.toString(curVolume));
    }

    private void openFilePicker()
    {
        // This uses the custom filePicker
        final Intent intent = new Intent(getActivity(), MediaFilePickerActivity.class);
        // These extras configure MediaFilePickerActivity; request code 1 is the one
        // onActivityResult checks.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        intent.putExtra("nononsense.intent.MODE", 2);
        intent.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivityForResult(intent, 1);
    }

    /**
     * 재생할 음악 목록의 첫 곡부터 재생
     */
    private void runPlaylist()
    {
        try
        {
            setupVisualizer();

            // The visualizer is set up before playback, even when the playlist turns out empty.
            if(playlist.size() != 0)
            {
                Log.i(logTag, "runPlaylist: size= " + playlist.size());
                currentIndex = 0;
                playMusic(playlist.get(currentIndex));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setupVisualizer()
    {
        try
        {
            if(visualizer != null)
            {
                visualizer.setEnabled(false);
                visualizer.release();
                visualizer = null;
            }

            // Attaches to mediaPlayer's audio session, so only this player's output is analysed.
            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());

            int[] captureSizes = Visualizer.getCaptureSizeRange();
            int maxCaptureIdx = -1;
            // Prefers a capture size of exactly 1024. The range array holds the minimum and the
            // maximum, so the fallback index 1 picks the largest size.
            for(int i = 0; i < captureSizes.length; ++i)
            {
                if(captureSizes[i] == 1024)
                    maxCaptureIdx = i;
            }

            if(maxCaptureIdx == -1)
                maxCaptureIdx = 1;

            // 캡처 크기 1024를 사용하고, 없으면 범위의 두 번째 값을 사용
            visualizer.setCaptureSize(captureSizes[maxCaptureIdx]);

            // sampling rate, captureSize update
            samplingRateHz = (visualizer.getSamplingRate() / 1000);
            captureSize = visualizer.getCaptureSize();

            // Requests FFT data only, at the maximum capture rate; each capture runs
            // handleFftData.
            visualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        /**
                         * Wave form data listener (not used).
                         */
                        @Override
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        }

                        /**
                         * Frequency data listener.
                         *
                         * @param visualizer Visualizer object.
                         * @param bytes      array of bytes containing the frequency representation.
                         * @param samplingRate     sampling rate in milliHertz of the current audio content.
                         */
                        @Override
                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                            handleFftData(bytes, samplingRate); // 디바이스의 LED 광패턴에 활용한다.
                        }
                    }
                    , Visualizer.getMaxCaptureRate(), false, true
            );

            // Enable the visualizer; it is disabled again in cleanUp()
            visualizer.setEnabled(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void requestRecordPermission() {
        // Runtime permission requests exist only from API 23; on earlier versions the manifest
        // grant applies.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }
}
