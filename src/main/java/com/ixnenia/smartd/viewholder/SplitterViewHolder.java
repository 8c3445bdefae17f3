/*
 * Holds a title-only row in a device list, and the static bindTitle fills its text from the
 * adapter item at a given position.
 */
package com.ixnenia.smartd.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixnenia.smartd.adapter.DeviceListAdapter;

/**
 * RecyclerView SplitterViewHolder
 */
public class SplitterViewHolder extends RecyclerView.ViewHolder {

    @Bind(android.R.id.title)
    public TextView tvTitle;

    public SplitterViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    /**
     * The holder must be a SplitterViewHolder and the adapter item at the position must be a
     * String, otherwise the cast fails.
     */
    public static void bindTitle(Context context, DeviceListAdapter mAdapter, RecyclerView.ViewHolder holder, int position) {
        SplitterViewHolder splitterViewHolder = (SplitterViewHolder) holder;

        // the item at this position is the title text
        String title = (String) mAdapter.getItem(position);
        splitterViewHolder.tvTitle.setText(title);
    }
}
