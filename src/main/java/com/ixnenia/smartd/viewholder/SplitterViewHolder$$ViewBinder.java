/*
 * Binds the title view of a splitter row to SplitterViewHolder.tvTitle, failing if the layout
 * lacks it, and clears that field again on unbind.
 */
package com.ixnenia.smartd.viewholder;

import android.view.View;

import butterknife.ButterKnife;

public class SplitterViewHolder$$ViewBinder<T extends SplitterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, android.R.id.title, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
  }
}
