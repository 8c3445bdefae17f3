/*
 * Builds its context menu info on each request for a child's menu, and hands that same object back
 * whenever the framework asks for the info.
 */
package com.evvirio.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

/**
 * RecyclerView whose rows show their context menu on a long press. The menu info carries the
 * adapter position of the pressed row; the fragments read the same position from their adapter's
 * selected position.
 */
public class ContextMenuRecyclerView extends RecyclerView {
    private RecyclerContextMenuInfo contextMenuInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        final int position = getChildAdapterPosition(originalView);
        // A child that is being removed or is not yet bound has no adapter position. In that case
        // no menu is shown and the earlier info stays.
        if (position == NO_POSITION) {
            return false;
        }
        // The info is stored before the super call so it is ready when the menu is built.
        contextMenuInfo = new RecyclerContextMenuInfo(position);
        return super.showContextMenuForChild(originalView);
    }

    public static class RecyclerContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public final int position;

        public RecyclerContextMenuInfo(int position) {
            this.position = position;
        }
    }
}
