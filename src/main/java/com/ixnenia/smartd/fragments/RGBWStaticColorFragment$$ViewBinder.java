/*
 * Binds the fragment's color picker and five custom color buttons to views of an inflated layout,
 * and clears them again. ButterKnife.bind calls bind, and unbind undoes it. The target's fields
 * are package-private, so this class in the same package can assign them.
 */
package com.ixnenia.smartd.fragments;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.ixnenia.smartd.DMEColorPicker;
import com.ixnenia.smartd.rgb_lighting.R;

public class RGBWStaticColorFragment$$ViewBinder<T extends RGBWStaticColorFragment > implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    // Every view is required: findRequiredView fails when the id is absent, and the quoted text
    // names the field in that error. castView then casts the view to the field's type.
    View view;
    view = finder.findRequiredView(source, R.id.color_picker, "field 'colorPicker'");
    target.colorPicker = finder.castView(view, R.id.color_picker, "field 'colorPicker'");
    view = finder.findRequiredView(source, R.id.custom_color_1, "field 'btnCustomColor1'");
    target.btnCustomColor1 = finder.castView(view, R.id.custom_color_1, "field 'btnCustomColor1'");
    view = finder.findRequiredView(source, R.id.custom_color_2, "field 'btnCustomColor2'");
    target.btnCustomColor2 = finder.castView(view, R.id.custom_color_2, "field 'btnCustomColor2'");
    view = finder.findRequiredView(source, R.id.custom_color_3, "field 'btnCustomColor3'");
    target.btnCustomColor3 = finder.castView(view, R.id.custom_color_3, "field 'btnCustomColor3'");
    view = finder.findRequiredView(source, R.id.custom_color_4, "field 'btnCustomColor4'");
    target.btnCustomColor4 = finder.castView(view, R.id.custom_color_4, "field 'btnCustomColor4'");
    view = finder.findRequiredView(source, R.id.custom_color_5, "field 'btnCustomColor5'");
    target.btnCustomColor5 = finder.castView(view, R.id.custom_color_5, "field 'btnCustomColor5'");

  }

  @Override
  public void unbind(final T target) {
    // Nulling the six fields drops the view references, so the fragment must not use them until it
    // is bound again.
    target.colorPicker = null;
    target.btnCustomColor1 = null;
    target.btnCustomColor2 = null;
    target.btnCustomColor3 = null;
    target.btnCustomColor4 = null;
    target.btnCustomColor5 = null;
  }
}
