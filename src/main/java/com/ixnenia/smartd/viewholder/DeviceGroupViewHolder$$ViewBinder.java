/*
 * Connects the group row's views to a DeviceGroupViewHolder. bind looks up each view by id, stores
 * it in the holder's public fields and routes clicks on both power buttons to the holder's
 * buttonOnClick. unbind clears the fields.
 */
package com.ixnenia.smartd.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixnenia.smartd.rgb_lighting.R;

public class DeviceGroupViewHolder$$ViewBinder<T extends DeviceGroupViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout has no view with
    // that id, so all four ids must be present.
    view = finder.findRequiredView(source, android.R.id.text1, "field 'tvGroupName'");
    target.tvGroupName = finder.castView(view, android.R.id.text1, "field 'tvGroupName'");
    view = finder.findRequiredView(source, android.R.id.text2, "field 'tvDeviceCount'");
    target.tvDeviceCount = finder.castView(view, android.R.id.text2, "field 'tvDeviceCount'");
    view = finder.findRequiredView(source, R.id.action_group_power_on, "field 'btnGroupPowerOn' and method 'buttonOnClick'");
    target.btnGroupPowerOn = finder.castView(view, R.id.action_group_power_on, "field 'btnGroupPowerOn'");
    // Both buttons share one handler, which receives the clicked view to tell them apart. The
    // debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.buttonOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.action_group_power_off, "field 'btnGroupPowerOff' and method 'buttonOnClick'");
    target.btnGroupPowerOff = finder.castView(view, R.id.action_group_power_off, "field 'btnGroupPowerOff'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.buttonOnClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvGroupName = null;
    target.tvDeviceCount = null;
    target.btnGroupPowerOn = null;
    target.btnGroupPowerOff = null;
  }
}
