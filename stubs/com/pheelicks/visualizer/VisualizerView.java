/*
 * Stand-in for the pheelicks VisualizerView, a renderer that is not served: a plain view with the
 * one member the app calls.
 */
package com.pheelicks.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
    /**
     * Draws nothing, unlike the library's view, which renders audio data.
     */
    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets go of what the renderer holds; this one holds nothing. */
    public void release() {
    }
}
