/*
 * Connects the music visualizer fragment's fields to views in its inflated layout, and routes
 * button clicks to its handler methods. bind must run after the layout exists. It finds each
 * required view by id in source, casts it to the field's type and stores it on target. For the six
 * buttons it also installs a click listener that calls the matching method. unbind clears the
 * eleven view fields again and leaves the listeners on the views.
 */
package com.ixnenia.smartd.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixnenia.smartd.rgb_lighting.R;

public class MusicVisualizerFragment$$ViewBinder<T extends MusicVisualizerFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view variable is reused for every lookup. Each listener captures target, which is
   * why target is final, rather than the view, so the same variable can move on to the next id.
   * The description strings name the field and method, and they appear in the failure raised when
   * an id is missing from source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.visualizerView, "field 'mVisualizerView'");
    target.mVisualizerView = finder.castView(view, R.id.visualizerView, "field 'mVisualizerView'");
    view = finder.findRequiredView(source, R.id.btn_fast_forward, "field 'btnFastForward' and method 'onFastForward'");
    target.btnFastForward = finder.castView(view, R.id.btn_fast_forward, "field 'btnFastForward'");
    // DebouncingOnClickListener forwards to doClick and ignores further clicks until the current
    // one has been handled, so a fast double tap does not skip two tracks.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onFastForward();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_rewind, "field 'btnFastRewind' and method 'onFastRewind'");
    target.btnFastRewind = finder.castView(view, R.id.btn_rewind, "field 'btnFastRewind'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onFastRewind();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_play_pause, "field 'btnPlayPause' and method 'onPlayButtonClick'");
    target.btnPlayPause = finder.castView(view, R.id.btn_play_pause, "field 'btnPlayPause'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onPlayButtonClick();
        }
      });
    // The seek bar and the three text views get fields only; the fragment wires the seek bar's
    // listener itself once a track is playing.
    view = finder.findRequiredView(source, R.id.csb_seek_play, "field 'csbSeekPlay'");
    target.csbSeekPlay = finder.castView(view, R.id.csb_seek_play, "field 'csbSeekPlay'");
    view = finder.findRequiredView(source, R.id.btn_volume_up, "field 'btnVolumeUp' and method 'onVolumeUp'");
    target.btnVolumeUp = finder.castView(view, R.id.btn_volume_up, "field 'btnVolumeUp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onVolumeUp();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_volume_down, "field 'btnVolumeDown' and method 'onVolumeDown'");
    target.btnVolumeDown = finder.castView(view, R.id.btn_volume_down, "field 'btnVolumeDown'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onVolumeDown();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_music_select, "field 'btnSelectMusic' and method 'onSelectMusic'");
    target.btnSelectMusic = finder.castView(view, R.id.btn_music_select, "field 'btnSelectMusic'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onSelectMusic();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_volume, "field 'tvVolume'");
    target.tvVolume = finder.castView(view, R.id.tv_volume, "field 'tvVolume'");
    view = finder.findRequiredView(source, R.id.tv_filename, "field 'tvFilename'");
    target.tvFilename = finder.castView(view, R.id.tv_filename, "field 'tvFilename'");
    view = finder.findRequiredView(source, R.id.tv_timer_text, "field 'tvDurationLabel'");
    target.tvDurationLabel = finder.castView(view, R.id.tv_timer_text, "field 'tvDurationLabel'");
  }

  /**
   * Only the fields are cleared, so the target stops holding the views; the click listeners set in
   * bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mVisualizerView = null;
    target.btnFastForward = null;
    target.btnFastRewind = null;
    target.btnPlayPause = null;
    target.csbSeekPlay = null;
    target.btnVolumeUp = null;
    target.btnVolumeDown = null;
    target.btnSelectMusic = null;
    target.tvVolume = null;
    target.tvFilename = null;
    target.tvDurationLabel = null;
  }
}
