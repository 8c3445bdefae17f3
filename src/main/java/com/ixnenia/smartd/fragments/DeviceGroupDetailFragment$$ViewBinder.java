/*
 * Binds DeviceGroupDetailFragment's recyclerView field to the view with the platform list id in
 * the given source, failing with the quoted field name if that view is absent or not a
 * RecyclerView. unbind sets the field back to null.
 */
package com.ixnenia.smartd.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class DeviceGroupDetailFragment$$ViewBinder<T extends DeviceGroupDetailFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        view = (View) finder.findRequiredView(source, android.R.id.list, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) finder.castView(view, android.R.id.list, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target)
    {
        target.recyclerView = null;
    }
}
