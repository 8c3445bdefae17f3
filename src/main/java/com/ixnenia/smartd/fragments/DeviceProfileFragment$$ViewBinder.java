/*
 * Connects the four profile buttons of a DeviceProfileFragment to its fields and handlers. bind
 * finds each button in the source by id and stores it in the matching field. It then gives each
 * button a debounced click listener that calls onProfileSelected and a long-click listener that
 * returns onProfileLongClick's result. unbind clears the same four fields, so the fragment may
 * only use them between bind and unbind.
 */
package com.ixnenia.smartd.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixnenia.smartd.rgb_lighting.R;

public class DeviceProfileFragment$$ViewBinder<T extends DeviceProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if this id is missing from the layout, so
    // all four buttons must exist in it. The handlers receive the clicked view, and the fragment
    // tells the buttons apart by that view's tag.
    view = finder.findRequiredView(source, R.id.btn_profile_get_up, "field 'btnProfileGetup', method 'onProfileSelected', and method 'onProfileLongClick'");
    target.btnProfileGetup = finder.castView(view, R.id.btn_profile_get_up, "field 'btnProfileGetup'");
    // DebouncingOnClickListener drops extra clicks that arrive while an earlier one is still being
    // dispatched, so a quick double tap runs the profile once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProfileSelected(p0);
      }
    });
    // The long press is consumed only if the handler returns true, and the fragment's handler
    // returns true.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onProfileLongClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_profile_exercise, "field 'btnProfileExercise', method 'onProfileSelected', and method 'onProfileLongClick'");
    target.btnProfileExercise = finder.castView(view, R.id.btn_profile_exercise, "field 'btnProfileExercise'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProfileSelected(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onProfileLongClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_profile_working, "field 'btnProfileWorking', method 'onProfileSelected', and method 'onProfileLongClick'");
    target.btnProfileWorking = finder.castView(view, R.id.btn_profile_working, "field 'btnProfileWorking'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProfileSelected(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onProfileLongClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_profile_sleep, "field 'btnProfileSleep', method 'onProfileSelected', and method 'onProfileLongClick'");
    target.btnProfileSleep = finder.castView(view, R.id.btn_profile_sleep, "field 'btnProfileSleep'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProfileSelected(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onProfileLongClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.btnProfileGetup = null;
    target.btnProfileExercise = null;
    target.btnProfileWorking = null;
    target.btnProfileSleep = null;
  }
}
