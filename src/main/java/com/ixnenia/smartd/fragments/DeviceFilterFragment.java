/*
 * Builds a four-page tabbed screen of device lists and a profile page. onCreateView inflates the
 * layout, binds the views and calls setupTabs. setupTabs creates the child fragments, adds the
 * four tabs, attaches a pager adapter over the fragment list, and installs two listeners. Those
 * listeners keep the pager, the tab strip and the activity title on the same index. Tab position,
 * page index and the indexes of the three resource arrays all mean the same page, so every array
 * and the fragment list must keep four entries in the same order.
 */
package com.ixnenia.smartd.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixnenia.smartd.rgb_lighting.R;

import java.util.ArrayList;

public class DeviceFilterFragment extends Fragment
{
    private static String TAG = DeviceFilterFragment.class.getName();

    /**
     * Index 0 to 3 lines up with the tab added at that position. The white icons mark unselected
     * tabs and the blue icons mark the selected tab.
     */
    private int[] tabTitles = new int[]{R.string.menu_scan, R.string.device_assign_group,R.string.devices, R.string.device_default};
    static int[] tabIconsWhite = {R.drawable.ic_menu_add_device_w, R.drawable.ic_menu_group_w, R.drawable.ic_menu_device_w, R.drawable.ic_menu_default_w};
    static int[] tabIconsBlue = {R.drawable.ic_menu_add_device_b, R.drawable.ic_menu_group_b, R.drawable.ic_menu_device_b, R.drawable.ic_menu_default_b};

    @Bind(R.id.tablayout)   TabLayout tabLayout;
    @Bind(R.id.viewpager)  ViewPager viewPager;

    private ArrayList<Fragment> fragments;

    /**
     * An empty arguments Bundle is attached up front, so getArguments() on this fragment returns a
     * bundle callers can put values into.
     */
    public DeviceFilterFragment()
    {
        setArguments(new Bundle());
    }

    private void setupTabs()
    {
        // The list is rebuilt on every call, and each new view gets fresh page fragments. Add
        // order fixes each fragment's page index.
        fragments = new ArrayList<Fragment>();

        fragments.add(new DeviceListFragment());
        fragments.add(new DeviceListFragment());
        fragments.add(new DeviceListFragment());
        fragments.add(new DeviceProfileFragment());

        // The first three pages use one class and differ only by filterMode 0, 1 or 2. The profile
        // page at index 3 gets no filterMode.
        fragments.get(0).getArguments().putInt("filterMode", 0);
        fragments.get(1).getArguments().putInt("filterMode", 1);
        fragments.get(2).getArguments().putInt("filterMode", 2);

        // A zero-height indicator hides the underline. Selection is shown instead by swapping the
        // icon and the custom view's background.
        tabLayout.setSelectedTabIndicatorHeight(0);
        // Each tab inflates its own layout_tab_item. The tab listeners later call
        // getCustomView().setBackgroundResource, which needs that view to exist.
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]).setIcon(tabIconsWhite[0]).setCustomView(getActivity().getLayoutInflater().inflate(R.layout.layout_tab_item, null)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]).setIcon(tabIconsWhite[1]).setCustomView(getActivity().getLayoutInflater().inflate(R.layout.layout_tab_item, null)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[2]).setIcon(tabIconsWhite[2]).setCustomView(getActivity().getLayoutInflater().inflate(R.layout.layout_tab_item, null)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[3]).setIcon(tabIconsWhite[3]).setCustomView(getActivity().getLayoutInflater().inflate(R.layout.layout_tab_item, null)));

        // The child fragment manager keeps the pages nested inside this fragment rather than in
        // the activity.
        DeviceFilterPagerAdapter filterPagerAdapter=new DeviceFilterPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(filterPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            // When onPageSelected reports a position, the title and the tab at that index follow the pager, so
            // swiping keeps both in step.
            @Override
            public void onPageSelected(int position)
            {
                getActivity().setTitle(tabTitles[position]);
                // Selecting the tab runs onTabSelected, which sets the pager to the page it
                // already shows and updates the icon and background.
                tabLayout.getTabAt(position).select();
            }
        });

        // This sets the tab strip's single selection listener. Tab clicks drive the pager, just as
        // pager swipes drive the tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // tab.getPosition() indexes tabIconsBlue, so it must stay within 0..3.
                int nPosition=tab.getPosition();

                // For example, tapping tab 2 sets the title to tabTitles[2], shows page 2 and
                // gives that tab tabIconsBlue[2].
                getActivity().setTitle(tabLayout.getTabAt(nPosition).getText());
                viewPager.setCurrentItem(nPosition);

                tab.setIcon(tabIconsBlue[nPosition]);
                tab.getCustomView().setBackgroundResource(R.color.background);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                int nPosition=tab.getPosition();
                // This reverts what onTabSelected applied: the white icon and a transparent
                // background.
                tab.setIcon(tabIconsWhite[nPosition]);
                tab.getCustomView().setBackgroundResource(android.R.color.transparent);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_device_group_filter, container, false);
        ButterKnife.bind(this, view);

        setupTabs();

        // addTab already made tab 0 selected before the listener was set. So this select() only
        // counts as a reselect, and the title, blue icon and background are applied here by hand.
        tabLayout.getTabAt(0).select();
        getActivity().setTitle(tabLayout.getTabAt(0).getText());
        tabLayout.getTabAt(0).setIcon(tabIconsBlue[0]).getCustomView().setBackgroundResource(R.color.background);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // This only logs; saving is left to the superclass.
        Log.d(TAG,"onSaveInstanceState ");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        Log.d(TAG,"onViewStateRestored ");

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart()
    {

        super.onStart();
    }

    /**
     * Pages come from the outer fragment's list, so page order and count follow setupTabs.
     */
    class DeviceFilterPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * @param   fm  the compatible fragment manager
         */
        public DeviceFilterPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Positions outside the list, such as 4 or -1 with four fragments, return null instead
            // of throwing.
            return position  >= 0 && position < fragments.size()?fragments.get(position):null;
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }
    }
}
