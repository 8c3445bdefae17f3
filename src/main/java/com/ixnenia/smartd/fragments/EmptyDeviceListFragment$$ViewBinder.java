/*
 * Binds the add-device image button and the add-device button of an EmptyDeviceListFragment to
 * their fields. A debounced click on either one calls newDeviceOnClick, which takes no view, so
 * both buttons act alike. unbind clears both fields.
 */
package com.ixnenia.smartd.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixnenia.smartd.rgb_lighting.R;

public class EmptyDeviceListFragment$$ViewBinder<T extends EmptyDeviceListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If either id is missing from the layout, findRequiredView fails with the quoted description.
    view = finder.findRequiredView(source, R.id.img_bulb_add, "field 'btnNewDevice' and method 'newDeviceOnClick'");
    target.btnNewDevice = finder.castView(view, R.id.img_bulb_add, "field 'btnNewDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.newDeviceOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.new_device_button, "field 'btnNewDevice2' and method 'newDeviceOnClick'");
    target.btnNewDevice2 = finder.castView(view, R.id.new_device_button, "field 'btnNewDevice2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.newDeviceOnClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.btnNewDevice = null;
    target.btnNewDevice2 = null;
  }
}
