/*
 * Looks up the refresh layout, list and empty-text views by id in the given source and stores them
 * in the target fragment's fields; unbind clears the same three fields, so bind must run before
 * the fragment uses them.
 */
package com.ixnenia.smartd.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvirio.widget.ContextMenuRecyclerView;
import com.ixnenia.smartd.rgb_lighting.R;

// Generated code from Butter Knife. Do not modify!
public class DeviceListFragment$$ViewBinder<T extends com.ixnenia.smartd.fragments.DeviceListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with the quoted field description instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refreshLayout, "field 'refreshLayout'");
    view = finder.findRequiredView(source, android.R.id.list, "field 'itemListView'");
    target.itemListView = finder.castView(view, android.R.id.list, "field 'itemListView'");
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_empty, "field 'tvEmpty'");
  }

  /**
   * After this the fields stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.refreshLayout = null;
    target.itemListView = null;
    target.tvEmpty = null;
  }
}
