/*
 * Fills ProfileEditActivity's toolbar, title, tab layout and view pager fields from the source,
 * and unbind sets all four back to null. Every lookup is required, so a layout without one of
 * these ids fails at bind time with the quoted field description.
 */
package com.ixnenia.smartd.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixnenia.smartd.rgb_lighting.R;

public class ProfileEditActivity$$ViewBinder<T extends ProfileEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    // The tab layout is looked up under the platform id android.R.id.tabs, not an app id, so the
    // layout must use that id.
    view = finder.findRequiredView(source, android.R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, android.R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.toolbarTitle = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
