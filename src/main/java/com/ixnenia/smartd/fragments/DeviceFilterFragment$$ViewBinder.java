/*
 * Connects the DeviceFilterFragment's tabLayout and viewPager fields to views in the given source.
 * bind finds each required view by id and casts it, so a missing or wrongly typed view fails at
 * that point with the quoted field name. unbind clears both fields again.
 */
package com.ixnenia.smartd.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.ixnenia.smartd.rgb_lighting.R;

public class DeviceFilterFragment$$ViewBinder<T extends DeviceFilterFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tablayout, "field 'tabLayout'");
        target.tabLayout = (TabLayout) finder.castView(view, R.id.tablayout, "field 'tabLayout'");
        view = (View) finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
        target.viewPager = (ViewPager) finder.castView(view, R.id.viewpager, "field 'viewPager'");
    }

    @Override
    public void unbind(T target)
    {
        target.tabLayout = null;
        target.viewPager = null;
    }
}
