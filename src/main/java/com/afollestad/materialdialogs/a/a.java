/*
 * Reads single theme attributes and builds colours for dialog views, and shows or hides a dialog's
 * soft keyboard. Each attribute reader asks the current theme for one attribute, reads entry 0
 * with a fallback, and recycles the array in a finally block, so the array is returned even when
 * the read throws. The colour state list builder and its attribute reader both use the 0.4 alpha
 * scaler to derive a disabled colour. The gravity reader and writer share one integer mapping. The
 * keyboard helpers post their work to the dialog's input view and do nothing when the dialog has
 * none.
 */
package com.afollestad.materialdialogs.a;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class a {

    /**
     * Only the alpha channel is scaled and RGB is kept. For example, alpha 255 with factor 0.4
     * gives round(102.0) = 102.
     */
    public static int a(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Falls back to 0 when the theme lacks the attribute, and g treats 0 as a request for the
     * primary text colour.
     */
    public static int a(Context context, int attr) {
        return a(context, attr, 0);
    }

    public static int a(Context context, int attr, int fallback) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        // Entry 0 is the only requested attribute. If the attribute holds a colour state list,
        // getColor returns that list's default colour.
        try { return a.getColor(0, fallback); }
        finally { a.recycle(); }
    }

    /**
     * Turns a gravity into the integer kept in theme attributes. START and any other value map to
     * 0. This must stay in step with the reverse switch in the gravity reader below.
     */
    private static int a(final GravityEnum gravity) {
        switch (gravity) {
            default:                return 0;
            case CENTER:            return 1;
            case END:               return 2;
        }
    }

    /**
     * The disabled state comes first because the first matching state set wins, and the empty set
     * matches every state. A color of 0 falls back to the theme's primary text color.
     */
    public static ColorStateList g(Context context, int color) {
        // The theme colour is read even when a colour is passed, so every call makes one theme
        // lookup.
        int primaryTextColor = a(context, android.R.attr.textColorPrimary);
        if (color == 0) color = primaryTextColor;
        // Example: the opaque colour 0xFF336699 gets a disabled colour with alpha 102 and the same
        // RGB, and its enabled colour stays unchanged.
        return new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{a(color, 0.4f), color});
    }

    /**
     * Returns defaultList when the theme has no value for the attribute, and also when
     * getColorStateList gives null.
     */
    public static ColorStateList a(Context context, int attributeResId, ColorStateList defaultList) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attributeResId});
        try {
            TypedValue value = a.peekValue(0);
            if (value == null) return defaultList;
            // A raw color is passed through g so it also gets a disabled variant. Any other value
            // is read as a state list resource.
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                // Are we looking at a raw color, or ColorStateList?
                return g(context, value.data);
            }
            ColorStateList colorStateList = a.getColorStateList(0);
            return colorStateList != null ? colorStateList : defaultList;
        } finally { a.recycle(); }
    }

    /**
     * With a null default, a missing drawable gives null. A non-null default replaces only a null
     * result.
     */
    private static Drawable a(Context context, int attributeResId, Drawable defaultValue) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attributeResId});
        try {
            Drawable d = a.getDrawable(0);
            if (d == null && defaultValue != null) {
                return defaultValue;
            } else return d;
        } finally { a.recycle(); }
    }

    public static Drawable d(Context context, int attr) {
        return a(context, attr, (Drawable) null);
    }

    /**
     * The default is turned into its stored integer so it can serve as getInt's fallback and come
     * back through the switch unchanged: END becomes 2, and 2 returns END.
     */
    public static GravityEnum a(Context context, int attrId, GravityEnum defGrav) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attrId});
        try {
            // Any stored integer other than 1 or 2 becomes START.
            final int index = a.getInt(0, a(defGrav));
            switch (index) {
                default:                    return GravityEnum.START;
                case 1:                     return GravityEnum.CENTER;
                case 2:                     return GravityEnum.END;
            }
        } finally { a.recycle(); }
    }

    public static boolean f(Context context, int attr) {
        return a(context, attr, false);
    }

    public static boolean a(Context context, int attr, boolean defaultValue) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
        try { return a.getBoolean(0, defaultValue); }
        finally { a.recycle(); }
    }

    /**
     * resolveAttribute is told to follow references, so an attribute that points at a string
     * resource yields the string itself.
     */
    public static String c(Context context, int attr) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(attr, tv, true);
        // TypedValue.string is null when the attribute does not resolve to a string.
        return (String) tv.string;
    }

    public static int e(Context context, int attr) {
        // Returns -1 when the theme does not define the attribute.
        return b(context, attr, -1);
    }

    private static int b(Context context, int attr, int defaultValue) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
        // getDimensionPixelSize converts the dimension to a whole number of pixels.
        try { return a.getDimensionPixelSize(0, defaultValue); }
        finally { a.recycle(); }
    }

    public static boolean a(final int color){
        // Weighted luminance from 0 to 255, with alpha ignored. Returns true for dark colors. For
        // example, pure blue gives 0.114 * 255 = 29.07, and 1 - 29.07/255 = 0.886 is at least 0.5.
        // White gives 0.
        double lum = ( 0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color));
        // The cut is at a luminance of 127.5. A grey of 128 gives 1 - 128/255 = 0.498, below 0.5,
        // so it counts as light. A grey of 127 gives 0.502, so it counts as dark.
        return (1 - lum / 255) >= 0.5;
    }

    /**
     * View.setBackground exists only from API 16.
     */
    public static void a(View view, Drawable d) {
        //noinspection deprecation
        if (Build.VERSION.SDK_INT < 16) view.setBackgroundDrawable(d);
        else view.setBackground(d);
    }

    /**
     * Context.getColor exists only from API 23.
     */
    public static int b(Context context, int colorRes){
        //noinspection deprecation
        if (Build.VERSION.SDK_INT <= 22) {
            // Resources.getColor resolves the colour without a theme, while Context.getColor uses
            // the context's theme.
            return context.getResources().getColor(colorRes);
        } else {
            return context.getColor(colorRes);
        }
    }

    /**
     * Posted to the view's queue so the focus and keyboard request run after pending UI work.
     */
    public static void a(final DialogInterface di, final MaterialDialog.Builder builder){
        // The cast requires the interface to be a MaterialDialog; any other dialog throws
        // ClassCastException. Without an input field nothing is posted.
        final MaterialDialog dialog = (MaterialDialog) di;
        if (dialog.getInputEditText() != null){
            dialog.getInputEditText().post(new Runnable() {
                @Override
                public void run() {
                    // The field is read again when the runnable runs, not captured when it is
                    // posted.
                    dialog.getInputEditText().requestFocus();
                    InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The input method manager may be absent, in which case only focus moves.
                    // SHOW_IMPLICIT marks the request as not explicitly made by the user.
                    if (imm != null)
                        imm.showSoftInput(dialog.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /**
     * Focus is requested first so the window token belongs to the focused input view.
     */
    public static void b(final DialogInterface di, final MaterialDialog.Builder builder){
        // Has the same preconditions as the show helper: a MaterialDialog is required, and a
        // missing input field means nothing happens.
        final MaterialDialog dialog = (MaterialDialog) di;
        if (dialog.getInputEditText() != null){
            dialog.getInputEditText().post(new Runnable() {
                @Override
                public void run() {
                    dialog.getInputEditText().requestFocus();
                    InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Flags of 0 hide the keyboard however it was shown.
                    if (imm != null)
                        imm.hideSoftInputFromWindow(dialog.getInputEditText().getWindowToken(), 0);
                }
            });
        }
    }
}
