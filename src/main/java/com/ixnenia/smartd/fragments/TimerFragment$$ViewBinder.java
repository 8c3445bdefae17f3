/*
 * Connects the timer screen's layout to a TimerFragment. bind looks up each required view in
 * source by id and casts it into the matching field of target. For the two start-time labels and
 * the save button, it also installs a click listener that calls back into the fragment. unbind
 * clears the same fields afterwards. The finder decides how source is searched, and each
 * description string is what the resulting error reports when a view is missing or has the wrong
 * type.
 */
package com.ixnenia.smartd.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixnenia.smartd.rgb_lighting.R;

public class TimerFragment$$ViewBinder<T extends com.ixnenia.smartd.fragments.TimerFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The same view reference is used twice: once to fill the field and once to attach the
        // listener, so both refer to one layout view.
        view = finder.findRequiredView(source, R.id.tvStartTimeHour, "field 'tvStartTimeHour' and method 'btnClick'");
        target.tvStartTimeHour = finder.castView(view, R.id.tvStartTimeHour, "field 'tvStartTimeHour'");
        // The debouncing listener drops a click that arrives while an earlier one is still
        // pending. Both start-time labels end up calling the same btnClick method.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.btnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.tvStartTimeMin, "field 'tvStartTimeMin' and method 'btnClick'");
        target.tvStartTimeMin = finder.castView(view, R.id.tvStartTimeMin, "field 'tvStartTimeMin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.btnClick();
            }
        });
        // The arrow buttons only get a field here; the fragment attaches their touch handling
        // itself after binding.
        target.btnStartTimeUp = finder.castView(finder.findRequiredView(source, R.id.btnStartTimeUp, "field 'btnStartTimeUp'"), R.id.btnStartTimeUp, "field 'btnStartTimeUp'");
        target.btnStartTimeUp2 = finder.castView(finder.findRequiredView(source, R.id.btnStartTimeUp2, "field 'btnStartTimeUp2'"), R.id.btnStartTimeUp2, "field 'btnStartTimeUp2'");
        // The down buttons are looked up by the ids btnStartUpDown and btnStartUpDown2, the same
        // ids the fragment's down listener compares against. Changing either id here requires the
        // same change there.
        target.btnStartTimeDown = finder.castView(finder.findRequiredView(source, R.id.btnStartUpDown, "field 'btnStartTimeDown'"), R.id.btnStartUpDown, "field 'btnStartTimeDown'");
        target.btnStartTimeDown2 = finder.castView(finder.findRequiredView(source, R.id.btnStartUpDown2, "field 'btnStartTimeDown2'"), R.id.btnStartUpDown2, "field 'btnStartTimeDown2'");
        target.tvEndTimeHour = finder.castView(finder.findRequiredView(source, R.id.tvEndTimeHour, "field 'tvEndTimeHour'"), R.id.tvEndTimeHour, "field 'tvEndTimeHour'");
        target.tvEndTimeMin = finder.castView(finder.findRequiredView(source, R.id.tvEndTimeMin, "field 'tvEndTimeMin'"), R.id.tvEndTimeMin, "field 'tvEndTimeMin'");
        target.btnEndTimeUp = finder.castView(finder.findRequiredView(source, R.id.btnEndTimeUp, "field 'btnEndTimeUp'"), R.id.btnEndTimeUp, "field 'btnEndTimeUp'");
        target.btnEndTimeUp2 = finder.castView(finder.findRequiredView(source, R.id.btnEndTimeUp2, "field 'btnEndTimeUp2'"), R.id.btnEndTimeUp2, "field 'btnEndTimeUp2'");
        target.btnEndTimeDown = finder.castView(finder.findRequiredView(source, R.id.btnEndTimeDown, "field 'btnEndTimeDown'"), R.id.btnEndTimeDown, "field 'btnEndTimeDown'");
        target.btnEndTimeDown2 = finder.castView(finder.findRequiredView(source, R.id.btnEndTimeDown2, "field 'btnEndTimeDown2'"), R.id.btnEndTimeDown2, "field 'btnEndTimeDown2'");
        view = finder.findRequiredView(source, R.id.btnTimerSave, "field 'btnTimerSave' and method 'btnTimerSaveOnClick'");
        target.btnTimerSave = finder.castView(view, R.id.btnTimerSave, "field 'btnTimerSave'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.btnTimerSaveOnClick();
            }
        });
        // The switch gets no listener here; the fragment attaches its checked-change listener
        // itself.
        target.switchTimerOnOff = finder.castView(finder.findRequiredView(source, R.id.switch_timerOnOff, "field 'switchTimerOnOff'"), R.id.switch_timerOnOff, "field 'switchTimerOnOff'");
    }

    /**
     * Sets each of the fourteen fields assigned in bind back to null, so the fragment keeps no
     * view references. Listeners already set on the views are left in place.
     */
    @Override public void unbind(T target) {
        target.tvStartTimeHour = null;
        target.tvStartTimeMin = null;
        target.btnStartTimeUp = null;
        target.btnStartTimeUp2 = null;
        target.btnStartTimeDown = null;
        target.btnStartTimeDown2 = null;
        target.tvEndTimeHour = null;
        target.tvEndTimeMin = null;
        target.btnEndTimeUp = null;
        target.btnEndTimeUp2 = null;
        target.btnEndTimeDown = null;
        target.btnEndTimeDown2 = null;
        target.btnTimerSave = null;
        target.switchTimerOnOff = null;
    }
}
