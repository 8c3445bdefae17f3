/*
 * Holds one group row in a RecyclerView list and forwards its user actions by adapter position.
 * Taps and long presses on the row go to an ItemListener, and the power on and off buttons go to a
 * ButtonClickListener. A long press can also open a context menu inflated from a menu resource.
 * Views are bound in the constructor before any listener is attached, and either listener can be
 * replaced later through its setter.
 */
package com.ixnenia.smartd.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnenia.smartd.adapter.DeviceListAdapter;
import com.ixnenia.smartd.rgb_lighting.R;

public class DeviceGroupViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    private static final String TAG = DeviceGroupViewHolder.class.getSimpleName();

    @Bind(android.R.id.text1)
    public TextView tvGroupName;
    @Bind(android.R.id.text2)
    public TextView tvDeviceCount;

    @Bind(R.id.action_group_power_on)
    public Button btnGroupPowerOn;
    @Bind(R.id.action_group_power_off)
    public Button btnGroupPowerOff;

    private DeviceListAdapter.ItemListener itemListener;
    private ButtonClickListener buttonListener;

    public DeviceGroupViewHolder(View view) {
        this(view, null);
    }

    /**
     * itemListener may be null. The click handlers check it on each event, so a listener set later
     * through setItemListener takes effect without rebinding.
     */
    public DeviceGroupViewHolder(View view, DeviceListAdapter.ItemListener itemListener) {
        super(view);
        ButterKnife.bind(this, view);

        this.itemListener = itemListener;
        bindListeners();
    }

    /**
     * Field initializers run right after super(view), so this listener exists before bindListeners
     * attaches it.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick= " + Integer.toString(getAdapterPosition()));
            if (itemListener != null) {
                itemListener.onItemClick(v, getAdapterPosition());
            }
        }
    };

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Log.d(TAG, "onLongClick= " + Integer.toString(getAdapterPosition()));
            if (itemListener != null) {
                itemListener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning false leaves the long press unconsumed, which lets the view go on to build
            // its context menu through onCreateContextMenu.
            return false;
        }
    };

    private void bindListeners() {
        this.itemView.setOnClickListener(clickListener);
        this.itemView.setOnLongClickListener(longClickListener);
        this.itemView.setOnCreateContextMenuListener(this);
    }

    public void setItemListener(DeviceListAdapter.ItemListener listener) {
        this.itemListener = listener;
    }

    public void setButtonListener(ButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @OnClick({R.id.action_group_power_on, R.id.action_group_power_off})
    void buttonOnClick(View view) {
        if (buttonListener != null) {
            // The position is read at click time, so it follows moves in the adapter. It can be
            // RecyclerView.NO_POSITION when the holder is not bound to an item.
            buttonListener.onButtonClick(view, getAdapterPosition());
        }
    }

    /**
     * Inflates the context menu of a group item.
     *
     * @param menu     The context menu being built
     * @param view     The view the context menu is built for
     * @param menuInfo extra information about the item the context menu is shown for
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = new MenuInflater(view.getContext());
        inflater.inflate(R.menu.context_menu_group_item_control, menu);
    }

    public interface ButtonClickListener {
        void onButtonClick(View view, int position);
    }
}
