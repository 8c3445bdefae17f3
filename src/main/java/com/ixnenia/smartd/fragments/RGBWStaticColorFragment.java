/*
 * Shows a color picker and five custom color slots for one RGBW device, and sends picked colors
 * either live to the device or into a stored profile, depending on editMode. onCreateView loads
 * arguments, binds the views and fills the slot buttons from the DeviceRecord or DeviceProfile in
 * Realm; onActivityCreated then hooks picker touches. Tapping a filled slot applies its color.
 * Tapping any other slot, or long-pressing any slot, opens a context menu, and saveCustomColor
 * writes the chosen color into that slot. The selectedColor field is shared by these handlers and
 * carries the slot number from menu creation to the item handler.
 */
package com.ixnenia.smartd.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvirio.model.DeviceProfile;
import com.evvirio.model.DeviceRecord;
import com.ixnenia.smartd.DMEColorPicker;
import com.ixnenia.smartd.rgb_lighting.R;

import io.realm.Realm;

public class RGBWStaticColorFragment extends BaseDeviceFragment {

    private final static String TAG = RGBWStaticColorFragment.class.getSimpleName();
    @Bind(R.id.color_picker)
    DMEColorPicker colorPicker;
    @Bind(R.id.custom_color_1)
    ImageButton btnCustomColor1;
    @Bind(R.id.custom_color_2)
    ImageButton btnCustomColor2;
    @Bind(R.id.custom_color_3)
    ImageButton btnCustomColor3;
    @Bind(R.id.custom_color_4)
    ImageButton btnCustomColor4;
    @Bind(R.id.custom_color_5)
    ImageButton btnCustomColor5;
    // Holds either the last picked color or, while a context menu is open, the custom color slot number
    private int selectedColor = 0xffffffff;
    /**
     * Both listeners are created once in setupColorButtons and shared by all five slot buttons;
     * the handlers tell the slots apart by the view passed in.
     */
    private View.OnCreateContextMenuListener contextMenuListener;
    private View.OnClickListener clickListener;

    /**
     * Writes currentcolor into slot selectedcolor of the DeviceRecord for deviceAddress, marks the
     * slot as set, and shows the color on its button. As when the slots are loaded, that happens
     * only in edit mode 1 and for a record that is found. realm is closed in finally even if the
     * update throws.
     */
    private void saveCustomColor(int selectedcolor, int currentcolor) {

        // Starts as null so the finally block closes only an instance that was actually opened.
        Realm realm = null;

        try {
            realm = Realm.getInstance(getActivity());

            DeviceRecord device = realm.where(DeviceRecord.class).equalTo("address", deviceAddress).findFirst();
            // The lookup runs before the mode check, so outside edit mode 1 the instance is opened
            // and closed without any write.
            if (editMode != 1 || device == null) {
                return;
            }
            realm.beginTransaction();

            // selectedcolor is a slot number from 1 to 5, taken from the context menu; any other
            // value matches no case, and the transaction commits with no change.
            switch (selectedcolor) {
                case 1:
                    device.setCustomColor1(currentcolor);
                    device.setHasCustomColor1(true);
                    // The button now shows a ColorDrawable, so the click handler treats this slot
                    // as filled from now on.
                    btnCustomColor1.setImageDrawable(new ColorDrawable(currentcolor));
                    break;
                case 2:
                    device.setCustomColor2(currentcolor);
                    device.setHasCustomColor2(true);
                    btnCustomColor2.setImageDrawable(new ColorDrawable(currentcolor));
                    break;
                case 3:
                    device.setCustomColor3(currentcolor);
                    device.setHasCustomColor3(true);
                    btnCustomColor3.setImageDrawable(new ColorDrawable(currentcolor));
                    break;
                case 4:
                    device.setCustomColor4(currentcolor);
                    device.setHasCustomColor4(true);
                    btnCustomColor4.setImageDrawable(new ColorDrawable(currentcolor));
                    break;
                case 5:
                    device.setCustomColor5(currentcolor);
                    device.setHasCustomColor5(true);
                    btnCustomColor5.setImageDrawable(new ColorDrawable(currentcolor));
                    break;

            }
            realm.commitTransaction();
            realm.refresh();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    private void setupColorButtons() {

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String buttonId = getResources().getResourceEntryName(v.getId());
                Log.d(TAG, "onClick= " + buttonId);

                Drawable circleImage = ((ImageButton) v).getDrawable();

                // A ColorDrawable marks a filled slot. Any other drawable opens the slot's context
                // menu so that a color can be stored there.
                if (circleImage instanceof ColorDrawable) {

                    selectedColor = ((ColorDrawable) circleImage).getColor();
                    colorPicker.setColor(selectedColor);
                    // edit mode 1: the color goes straight to the device, otherwise into the profile
                    if (editMode == 1) {
                        try {
                            // getBluetoothService is called before each use of bluetoothService. A
                            // failure in either call is only printed, and the picker has already
                            // been updated.
                            getBluetoothService();
                            bluetoothService.setColor(deviceAddress, selectedColor);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {



                        Realm realm = getRealm();
                        //get profile
                        DeviceProfile profile = realm.where(DeviceProfile.class).equalTo("label", profileName).findFirst();

                        realm.beginTransaction();



                        // Level 1 is set together with the color, as in the picker's touch
                        // handler; the color itself is stored in the profile's brightness field.
                        profile.setLevel(1);

                        profile.setBrightness(selectedColor);


                        Log.d(TAG, "profile= " + profile + " set color= "
                                + String.format("%02X", selectedColor));

                        realm.copyToRealmOrUpdate(profile);

                        realm.commitTransaction();
                    }
                } else {
                    v.showContextMenu();
                }
            }
        };

        contextMenuListener = new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The menu is inflated from menu_custom_color every time it is created for a slot.
                MenuInflater mInflater = new MenuInflater(getActivity());
                mInflater.inflate(R.menu.menu_custom_color, menu);

                // the last character of the button's resource name is its slot number
                String buttonId = getResources().getResourceEntryName(v.getId());
                // For example, custom_color_3 gives 3, which onContextItemSelected passes to
                // saveCustomColor. A name that does not end in a digit would make parseInt throw
                // NumberFormatException.
                selectedColor = Integer.parseInt(buttonId.substring(buttonId.length() - 1));
                return;
            }
        };

        // Each button gets both listeners: a tap goes to clickListener, and a long press or a
        // showContextMenu call builds the menu through contextMenuListener.
        btnCustomColor1.setOnClickListener(clickListener);
        btnCustomColor1.setOnCreateContextMenuListener(contextMenuListener);
        btnCustomColor2.setOnClickListener(clickListener);
        btnCustomColor2.setOnCreateContextMenuListener(contextMenuListener);
        btnCustomColor3.setOnClickListener(clickListener);
        btnCustomColor3.setOnCreateContextMenuListener(contextMenuListener);
        btnCustomColor4.setOnClickListener(clickListener);
        btnCustomColor4.setOnCreateContextMenuListener(contextMenuListener);
        btnCustomColor5.setOnClickListener(clickListener);
        btnCustomColor5.setOnCreateContextMenuListener(contextMenuListener);

        // This one placeholder drawable is shared by every slot that has no stored color.
        Drawable customColor = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_18, getActivity().getTheme());

        if (editMode == 1) {

            // With no record for deviceAddress, the buttons keep whatever drawable the layout
            // gives them.
            DeviceRecord device = getRealm().where(DeviceRecord.class).equalTo("address", deviceAddress).findFirst();
            if (device != null){

                // All slots first get the placeholder. Each slot whose has-flag is set is then
                // overwritten with its stored color, so unset slots open the menu when tapped.
                btnCustomColor1.setImageDrawable(customColor);
                btnCustomColor2.setImageDrawable(customColor);
                btnCustomColor3.setImageDrawable(customColor);
                btnCustomColor4.setImageDrawable(customColor);
                btnCustomColor5.setImageDrawable(customColor);

                if (device.hasCustomColor1()) {
                    btnCustomColor1.setImageDrawable(new ColorDrawable(device.getCustomColor1()));
                }
                if (device.hasCustomColor2()) {
                    btnCustomColor2.setImageDrawable(new ColorDrawable(device.getCustomColor2()));
                }
                if (device.hasCustomColor3()) {
                    btnCustomColor3.setImageDrawable(new ColorDrawable(device.getCustomColor3()));
                }
                if (device.hasCustomColor4()) {
                    btnCustomColor4.setImageDrawable(new ColorDrawable(device.getCustomColor4()));
                }
                if (device.hasCustomColor5()) {
                    btnCustomColor5.setImageDrawable(new ColorDrawable(device.getCustomColor5()));
                }

            }

        } else if (profileName != null){

            //get profile
            DeviceProfile profile = getRealm().where(DeviceProfile.class).equalTo("label", profileName).findFirst();
            // The profile's brightness field holds its color. With no profile, selectedColor keeps
            // its earlier value, initially opaque white 0xffffffff, and the picker shows that
            // value.
            if (profile != null) selectedColor = profile.getBrightness();



            colorPicker.setColor(selectedColor);

            if (profile != null){

                // For a profile, the slots only get the placeholder; no stored custom colors are
                // read.
                btnCustomColor1.setImageDrawable(customColor);
                btnCustomColor2.setImageDrawable(customColor);
                btnCustomColor3.setImageDrawable(customColor);
                btnCustomColor4.setImageDrawable(customColor);
                btnCustomColor5.setImageDrawable(customColor);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated.");

        super.onActivityCreated(savedInstanceState);

        // Registered here rather than in setupColorButtons; it runs after onCreateView has bound
        // colorPicker.
        colorPicker.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Both lifting and dragging send the current color, so the device or profile
                    // follows the finger; ACTION_DOWN and all other actions do nothing.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:

                        int color = colorPicker.getColor();

                        if (editMode == 1) {

                            try {
                                getBluetoothService();
                                bluetoothService.setColor(deviceAddress, color);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Realm realm = getRealm();
                            //get profile
                            DeviceProfile profile = realm.where(DeviceProfile.class)
                                    .equalTo("label", profileName).findFirst();
                            // With no stored profile there is nothing to update.
                            if (profile == null) break;

                            realm.beginTransaction();

                            // Level 1 is stored along with the color in brightness, matching the
                            // tap handler.
                            profile.setLevel(1);

                            //update profile
                            profile.setBrightness(color);

                            realm.copyToRealmOrUpdate(profile);

                            realm.commitTransaction();

                            // The log splits the color into channels by shifting: 0xFF336699 gives
                            // r 51, g 102, b 153. w is always logged as 0.
                            Log.d(TAG, "profile= " + profile + " set color= " +
                                            String.format("r: %d g: %d b: %d w: %d",
                                                    (color >> 16) & 0xFF,
                                                    (color >> 8) & 0xFF,
                                                    (color >> 0) & 0xFF,
                                                    0
                                            )
                            );
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the picker still handles the
                // touch itself.
                return false;
            }
        });
        // Keeps this fragment instance across configuration changes such as rotation.
        setRetainInstance(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections can reach every fragment. A fragment the user can't see returns
        // false, so the item is not handled here.
        if (!getUserVisibleHint()) {
            return false;
        }
        Log.d(TAG, "onContextItemSelected= " + getResources().getResourceEntryName(item.getItemId()));

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save_current_color:
                // Here selectedColor is the slot number set when the menu was created, not a
                // color.
                int color = colorPicker.getColor();

                saveCustomColor(selectedColor, color);
                return true;

            case R.id.action_add_red:
                // Full saturation and value give pure hues: 0 gives 0xFFFF0000 and 240 gives
                // 0xFF0000FF. The picker moves to the color before the slot is saved.
                color = Color.HSVToColor(new float[]{0, 1f, 1f});
                colorPicker.setColor(color);
                saveCustomColor(selectedColor, color);
                return true;
            case R.id.action_add_yellow:
                color = Color.HSVToColor(new float[]{60, 1f, 1f});
                colorPicker.setColor(color);
                saveCustomColor(selectedColor, color);
                return true;
            case R.id.action_add_green:
                color = Color.HSVToColor(new float[]{120, 1f, 1f});
                colorPicker.setColor(color);
                saveCustomColor(selectedColor, color);
                return true;
            case R.id.action_add_cyan:
                color = Color.HSVToColor(new float[]{180, 1f, 1f});
                colorPicker.setColor(color);
                saveCustomColor(selectedColor, color);
                return true;
            case R.id.action_add_blue:
                color = Color.HSVToColor(new float[]{240, 1f, 1f});
                colorPicker.setColor(color);
                saveCustomColor(selectedColor, color);
                return true;
            case R.id.action_add_purple:
                color = Color.HSVToColor(new float[]{300, 1f, 1f});
                colorPicker.setColor(color);
                saveCustomColor(selectedColor, color);
                return true;
            default:
                // Items this fragment does not know go to the base class.
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        // Arguments are loaded first and the views bound next, because setupColorButtons reads
        // editMode, deviceAddress and profileName and uses the bound buttons.
        loadArguments(getArguments());

        View view = inflater.inflate(
                R.layout.fragment_device_setting_static_color,
                container,
                false);

        ButterKnife.bind(this, view);

        setupColorButtons();

        return view;
    }
}
