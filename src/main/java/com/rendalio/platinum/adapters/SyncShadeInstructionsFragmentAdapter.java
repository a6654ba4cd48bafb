/*
 * Pages a fixed list of fragments through a FragmentPagerAdapter, and defines three instruction
 * pages that each inflate a layout and wire one button to a shared click listener. The listener
 * lives in a static field that every constructor call overwrites, so all pages of all adapters
 * send clicks to the listener passed most recently. Pages read the field in onViewCreated, so an
 * adapter must be created before their views are built.
 */
package com.rendalio.platinum.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rendalio.platinum.R;

import java.util.List;

public class SyncShadeInstructionsFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    /**
     * Static so that the nested static fragments can reach it without a reference to the adapter.
     */
    private static View.OnClickListener mClickListener;

    public SyncShadeInstructionsFragmentAdapter(FragmentManager fm, List<Fragment> fragments, View.OnClickListener pClickListener) {
        super(fm);
        mFragments = fragments;
        mClickListener = pClickListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions map straight into the list given to the constructor, whose order is the page
        // order.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public static class SyncShadeInstructionsPageOneFragment extends Fragment {
        public Button gotItButton;

        /**
         * No arguments are passed, so each page is built the same way and needs no saved state.
         */
        public static SyncShadeInstructionsPageOneFragment newInstance() {
            return new SyncShadeInstructionsPageOneFragment();
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.sync_shade_page_one_fragment, container, false);
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            gotItButton = (Button) view.findViewById(R.id.sync_shade_got_it_button);
            // One listener receives the got-it, signal and test buttons of all pages, so it must
            // tell them apart by the view, e.g. its id.
            gotItButton.setOnClickListener(mClickListener);
        }
    }

    public static class SyncShadeInstructionsPageTwoFragment extends Fragment {
        public Button signalButton;

        public static SyncShadeInstructionsPageTwoFragment newInstance() {
            return new SyncShadeInstructionsPageTwoFragment();
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.sync_shade_page_two_fragment, container, false);
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            signalButton = (Button) view.findViewById(R.id.sync_shade_signal_button);
            signalButton.setOnClickListener(mClickListener);
        }
    }

    public static class SyncShadeInstructionsPageThreeFagment extends Fragment {

        public Button testButton;

        public static SyncShadeInstructionsPageThreeFagment newInstance() {
            return new SyncShadeInstructionsPageThreeFagment();
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.sync_shade_page_three_fragment, container, false);
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            testButton = (Button) view.findViewById(R.id.sync_shade_test_button);
            testButton.setOnClickListener(mClickListener);
        }
    }
}
