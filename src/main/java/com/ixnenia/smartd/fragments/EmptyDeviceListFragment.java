/*
 * Shown when there are no devices. Either of its buttons brings up the DeviceFilterFragment in the
 * activity's content frame, creating that fragment only if the fragment manager has none under the
 * tag DeviceFilter.
 */
package com.ixnenia.smartd.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnenia.smartd.rgb_lighting.R;

public class EmptyDeviceListFragment extends Fragment {

    @Bind(R.id.img_bulb_add) ImageButton btnNewDevice;
    @Bind(R.id.new_device_button) Button btnNewDevice2;

    @OnClick({R.id.img_bulb_add, R.id.new_device_button}) public void newDeviceOnClick() {
        Toast.makeText(getActivity(), "New Device", Toast.LENGTH_SHORT).show();
        // fragmentManager and ft come from the same activity FragmentManager, so the lookup and
        // the transaction act on the same fragments.
        final FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment fragmentNewDeviceList = fragmentManager.findFragmentByTag("DeviceFilter");
        if (fragmentNewDeviceList == null) {
            fragmentNewDeviceList = new DeviceFilterFragment();
            ft.replace(R.id.content_frame, fragmentNewDeviceList, "DeviceFilter");
        }
        // A newly created fragment is not hidden, so this branch runs only for an existing
        // fragment that was hidden, which is then shown with a fade.
        if (fragmentNewDeviceList.isHidden()) {
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.show(fragmentNewDeviceList);
        }
        // When the fragment already exists and is visible, nothing was queued, so the commit is
        // skipped.
        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_empty, container, false);
        ButterKnife.bind(this, view);

        return view;
    }
}
