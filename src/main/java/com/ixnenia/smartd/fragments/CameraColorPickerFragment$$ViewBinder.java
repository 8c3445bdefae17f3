/*
 * Fills the five view fields of a CameraColorPickerFragment from an inflated layout, and clears
 * them again. bind looks up each view by resource id in the source and casts it where the field is
 * narrower than View. unbind sets every one of those fields back to null so the fragment stops
 * holding the views.
 */
package com.ixnenia.smartd.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.ixnenia.smartd.rgb_lighting.R;

// Generated code from Butter Knife. Do not modify!
public class CameraColorPickerFragment$$ViewBinder<T extends CameraColorPickerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name labels this lookup in Butter Knife's error when the id is not found in
    // the source.
    view = finder.findRequiredView(source, R.id.activity_color_picker_preview_container, "field 'mPreviewContainer'");
    target.mPreviewContainer = finder.castView(view, R.id.activity_color_picker_preview_container, "field 'mPreviewContainer'");
    view = finder.findRequiredView(source, R.id.activity_color_picker_color_preview, "field 'mPickedColorPreview'");
    // The three swatch and ring fields are plain View, so the found view is assigned without a
    // cast.
    target.mPickedColorPreview = view;
    view = finder.findRequiredView(source, R.id.activity_color_picker_animated_preview, "field 'mPickedColorPreviewAnimated'");
    target.mPickedColorPreviewAnimated = view;
    view = finder.findRequiredView(source, R.id.activity_color_picker_pointer_ring, "field 'mPointerRing'");
    target.mPointerRing = view;
    view = finder.findRequiredView(source, R.id.btn_toggle_auto_select, "field 'toggleButtonAutoSelect'");
    target.toggleButtonAutoSelect = finder.castView(view, R.id.btn_toggle_auto_select, "field 'toggleButtonAutoSelect'");
  }

  /**
   * Clears exactly the fields bind filled, so a later access before the next bind sees null.
   */
  @Override public void unbind(T target) {
    target.mPreviewContainer = null;
    target.mPickedColorPreview = null;
    target.mPickedColorPreviewAnimated = null;
    target.mPointerRing = null;
    target.toggleButtonAutoSelect = null;
  }
}
