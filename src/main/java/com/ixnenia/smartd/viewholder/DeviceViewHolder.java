/*
 * Holds one device row in a RecyclerView list and reports user actions by adapter position. Taps
 * and long presses on the row go to an ItemListener, and a tap on the optional power switch goes
 * to a RowButtonListener. The constructor binds views before attaching listeners, and the
 * listeners are read at event time, so the setters can change them later.
 */
package com.ixnenia.smartd.viewholder;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixnenia.smartd.adapter.DeviceListAdapter;
import com.ixnenia.smartd.rgb_lighting.R;

/**
 * RecyclerView ViewHolder for a device item.
 */
public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = DeviceViewHolder.class.getSimpleName();

    @Bind(android.R.id.checkbox)
    @Nullable
    public CheckBox chkSelected;

    @Bind(android.R.id.text1)
    public TextView tvDeviceName;
    @Bind(android.R.id.text2)
    public TextView tvDeviceAddr;

    @Bind(R.id.device_power_switch)
    @Nullable
    public ImageButton btnPowerSwitch;

    private DeviceListAdapter.ItemListener itemListener;
    private RowButtonListener buttonListener;

    public DeviceViewHolder(View view) {
        this(view, null);
    }

    public DeviceViewHolder(View view, DeviceListAdapter.ItemListener itemListener) {
        super(view);
        ButterKnife.bind(this, view);

        this.itemListener = itemListener;
        // Must follow ButterKnife.bind, because bindListeners reads btnPowerSwitch, which is still
        // null before binding.
        bindListeners();
    }

    private void bindListeners() {
        this.itemView.setOnClickListener(this);
        this.itemView.setOnLongClickListener(this);

        // The switch exists only in some row layouts, and without it no power clicks are reported.
        if (btnPowerSwitch != null) {
            btnPowerSwitch.setOnClickListener(powerSwitchListener);
        }
    }

    public void setItemListener(DeviceListAdapter.ItemListener listener) {
        this.itemListener = listener;
    }

    public void setButtonListener(RowButtonListener listener) {
        this.buttonListener = listener;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick= " + Integer.toString(getAdapterPosition()));
        if (itemListener != null) {
            itemListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Log.d(TAG, "onLongClick= " + Integer.toString(getAdapterPosition()));
        if (itemListener != null) {
            itemListener.onItemLongClick(v, getAdapterPosition());
        }
        // Returning false leaves the long press unconsumed, so the view's default long-press
        // handling still runs.
        return false;
    }

    /**
     * Set by a field initializer, which runs before the constructor body, so it is ready when
     * bindListeners uses it.
     */
    private View.OnClickListener powerSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (buttonListener != null) {
                buttonListener.onButtonClick(v, getAdapterPosition());
            }
        }
    };

    public interface RowButtonListener {
        void onButtonClick(View view, int position);
    }
}
