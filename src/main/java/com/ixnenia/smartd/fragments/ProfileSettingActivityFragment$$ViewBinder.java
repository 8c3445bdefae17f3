/*
 * Binds the RecyclerView with id android.R.id.list into itemListView, failing if the layout lacks
 * it, and clears that field on unbind.
 */
package com.ixnenia.smartd.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class ProfileSettingActivityFragment$$ViewBinder<T extends ProfileSettingActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'itemListView'");
    target.itemListView = finder.castView(view, android.R.id.list, "field 'itemListView'");
  }

  @Override public void unbind(T target) {
    target.itemListView = null;
  }
}
