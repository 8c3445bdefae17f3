/*
 * Shows the built-in light effects in an AdapterView, one row per effect name, with one row
 * highlighted as selected. Its data is the list shared by LightEffects.getEffectList.
 * setSelectedIndex only stores the index, so the highlight changes only the next time getView runs
 * for those rows.
 */
package com.evvirio.ble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixnenia.smartd.rgb_lighting.R;

public class ColorTypeAdapter extends ArrayAdapter<LightEffect> {
    private final Context context;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public ColorTypeAdapter(Context c, int vrId) {
        super(c, vrId, LightEffects.getEffectList());
        context = c;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows are reused as they are; only a null convertView inflates a new row.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.layout_builtin_color_type_item,
                    parent, false);
        }
        // The background is set on every call, both ways, so a recycled row that was highlighted
        // loses the accent color when it shows another position.
        if (position == selectedIndex) {
            row.setBackgroundResource(R.color.colorAccent);
        } else {
            row.setBackgroundResource(android.R.color.transparent);
        }
        LightEffect item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getEffectName());
        return row;
    }
}
