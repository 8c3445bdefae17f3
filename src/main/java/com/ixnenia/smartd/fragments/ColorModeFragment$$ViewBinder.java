/*
 * Fills a ColorModeFragment's effect list, speed seek bar and speed label by id, casting each view
 * to its field type. unbind sets all three back to null. The list and label use the framework ids
 * android.R.id.list and android.R.id.text1.
 */
package com.ixnenia.smartd.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixnenia.smartd.rgb_lighting.R;

// Generated code from Butter Knife. Do not modify!
public class ColorModeFragment$$ViewBinder<T extends ColorModeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'colorModeListView'");
    target.colorModeListView = finder.castView(view, android.R.id.list, "field 'colorModeListView'");
    view = finder.findRequiredView(source, R.id.seekbar_speed, "field 'sbSpeed'");
    target.sbSpeed = finder.castView(view, R.id.seekbar_speed, "field 'sbSpeed'");
    view = finder.findRequiredView(source, android.R.id.text1, "field 'tbSpeed'");
    target.tbSpeed = finder.castView(view, android.R.id.text1, "field 'tbSpeed'");
  }

  @Override public void unbind(T target) {
    target.colorModeListView = null;
    target.sbSpeed = null;
    target.tbSpeed = null;
  }
}
