/*
 * Connects a device row's views to a DeviceViewHolder. The name and address views must exist,
 * while the checkbox and power switch are optional and leave their fields null when the layout
 * lacks them. unbind clears all four fields.
 */
package com.ixnenia.smartd.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.ixnenia.smartd.rgb_lighting.R;

public class DeviceViewHolder$$ViewBinder<T extends DeviceViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A null description marks the lookup as optional, so no error is raised for a missing view.
    view = finder.findOptionalView(source, android.R.id.checkbox, null);
    target.chkSelected = finder.castView(view, android.R.id.checkbox, "field 'chkSelected'");
    view = finder.findRequiredView(source, android.R.id.text1, "field 'tvDeviceName'");
    target.tvDeviceName = finder.castView(view, android.R.id.text1, "field 'tvDeviceName'");
    view = finder.findRequiredView(source, android.R.id.text2, "field 'tvDeviceAddr'");
    target.tvDeviceAddr = finder.castView(view, android.R.id.text2, "field 'tvDeviceAddr'");
    view = finder.findOptionalView(source, R.id.device_power_switch, null);
    target.btnPowerSwitch = finder.castView(view, R.id.device_power_switch, "field 'btnPowerSwitch'");
  }

  @Override public void unbind(T target) {
    target.chkSelected = null;
    target.tvDeviceName = null;
    target.tvDeviceAddr = null;
    target.btnPowerSwitch = null;
  }
}
