/*
 * Keeps a button square by measuring it with the width constraint in both directions.
 */
package com.evvirio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button kept square: its height follows the width it is given.
 */
public class SquareButton extends Button {
    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec gives both sides the same constraint; the
        // given height spec is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
