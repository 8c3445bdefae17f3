/*
 * Binds the one required view of a WarmColorFragment, the circular brightness bar, to sbBrightness
 * by id. unbind clears that field again.
 */
package com.ixnenia.smartd.fragments;

import butterknife.ButterKnife;

import com.ixnenia.smartd.rgb_lighting.R;

public class WarmColorFragment$$ViewBinder<T extends com.ixnenia.smartd.fragments.WarmColorFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.sbBrightness = finder.castView(finder.findRequiredView(source, R.id.seekbar_white_brightness, "field 'sbBrightness'"), R.id.seekbar_white_brightness, "field 'sbBrightness'");
    }

    @Override public void unbind(T target) {
        target.sbBrightness = null;
    }
}
