/*
 * Shows one media group as a ViewPager of MediaListFragment pages, one per sub-tab, under a tab
 * strip; newInstance passes the group index and flat-local flag in the arguments. onCreate reads
 * the group's sub-tabs from MediaConfig. onCreateView builds the pager, keeps every page alive,
 * hides the strip for a single sub-tab, and registers a local receiver for the enter and exit
 * checking actions, which onDestroyView unregisters. Entering checking hides the strip only while
 * the pager is idle; mid-scroll it asks MediaUtils to exit checking instead. Static accessors give
 * the inner adapter and the receiver access to private state.
 */
package com.dc.app.common.dr.medialist.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dc.app.common.dr.R;
import com.dc.heijian.m.main.lib.common.view.HViewPager;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.config.SubMediaTab;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MediaGroupFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Argument key for the group index, which onCreate reads back.
     */
    public static final String ARG_IDX = "ARG_IDX";

    /**
     * Argument key for the flag that every page receives as its flat-local setting.
     */
    public static final String ARG_FLAT_LOCAL = "ARG_FLAT_LOCAL";
    private static final String TAG = "MediaGroupFragment.java";
    private HViewPager viewPager;
    private GroupPagerAdapter pagerAdapter;
    private View tabLayout;
    private View tabUnderline;
    private int groupIndex;
    /**
     * True when there is exactly one sub-tab; the strip then stays hidden, even after exit
     * checking.
     */
    private boolean subTabsHidden = false;
    /**
     * Fed by the tab strip's page-change listener; it starts true before any scroll.
     */
    private boolean pageIdle = true;
    private List<SubMediaTab> subTabs;
    private MediaConfig mediaConfig;
    private boolean flatLocal = false;
    private BroadcastReceiver checkingReceiver;

    /**
     * Called while checking mode starts. A page scroll in progress cancels checking through
     * MediaUtils instead of hiding tabs.
     */
    private void onEnterChecking() {
        if (!pageIdle) {
            MediaUtils.doExitChecking(getContext());
        } else {
            hideSubTabs();
        }
    }

    /**
     * Restores the strip unless it was hidden for having a single sub-tab.
     */
    private void onExitChecking() {
        if (!subTabsHidden) {
            showSubTabs();
        }
    }

    /**
     * onCreate reads getArguments() without a null check, so instances are made here.
     */
    public static MediaGroupFragment newInstance(int idx, boolean flatLocal) {
        MediaGroupFragment fragment = new MediaGroupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IDX, idx);
        args.putBoolean(ARG_FLAT_LOCAL, flatLocal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only SCROLL_STATE_IDLE counts as idle; both dragging and settling set this to false.
        pageIdle = (state == ViewPager.SCROLL_STATE_IDLE);

    }

    /**
     * Requires onCreateView to have run; GONE also removes the strip's layout space.
     */
    public void hideSubTabs() {
        tabLayout.setVisibility(View.GONE);
        tabUnderline.setVisibility(View.GONE);
    }

    public void showSubTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        tabUnderline.setVisibility(View.VISIBLE);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mediaConfig = MediaConfig.getInstance();
        Bundle args = getArguments();
        // Defaults to 0 when the key is absent.
        groupIndex = args.getInt(ARG_IDX);
        flatLocal = args.getBoolean(ARG_FLAT_LOCAL, false);
        // Without a MediaConfig the list is empty, so the adapter has no pages.
        if (mediaConfig != null) {
            subTabs = mediaConfig.getMediaTabs().getSubTabs(groupIndex);
        } else {
            subTabs = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View popView = inflater.inflate(R.layout.fragment_media_group, container, false);

        //初始化ViewPager和GroupPagerAdapter

        viewPager = popView.findViewById(R.id.media_group_pager);
        viewPager.setScrollable(false);

        tabLayout = popView.findViewById(R.id.media_group_tab_layout);
        tabUnderline = popView.findViewById(R.id.media_group_tab_underline);
        // The child fragment manager nests the pages under this fragment.
        pagerAdapter = new GroupPagerAdapter(getChildFragmentManager());
        // The limit equals the page count, so every page is kept. For example, 3 sub-tabs give a
        // limit of 3.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip indicator = popView.findViewById(R.id.media_group_tab);
        indicator.setViewPager(viewPager);
        // This listener is the source of pageIdle updates.
        indicator.setOnPageChangeListener(this);
        // One sub-tab hides the strip; zero or three sub-tabs leave it shown.
        subTabsHidden = (subTabs.size() == 1);
        if (subTabsHidden) {
            hideSubTabs();
        }

        // Routes the two checking actions to onEnterChecking and onExitChecking through the static
        // bridges.
        checkingReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                switch (action) {
                    case MediaUtils.ACTION_ENTER_CHECKING:
                            enterChecking(MediaGroupFragment.this);
                        break;
                    case MediaUtils.ACTION_EXIT_CHECKING:
                            exitChecking(MediaGroupFragment.this);
                        break;
                    default:
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MediaUtils.ACTION_ENTER_CHECKING);
        intentFilter.addAction(MediaUtils.ACTION_EXIT_CHECKING);
        intentFilter.setPriority(1);
        // Registered on each view creation and removed in onDestroyView, so re-created views don't
        // stack receivers.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(checkingReceiver, intentFilter);

        return popView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();


        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(checkingReceiver);

    }

    /**
     * Page count and titles come from subTabs. getItem builds a new MediaListFragment from the
     * group index, the position and the flag; FragmentPagerAdapter calls it only for pages its
     * manager doesn't already hold.
     */
    public class GroupPagerAdapter extends FragmentPagerAdapter {

        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getSubTabs2(MediaGroupFragment.this).size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = MediaListFragment.newInstance(getGroupIndex(MediaGroupFragment.this), position, isFlatLocal(MediaGroupFragment.this));
            return fragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The cast is needed because getSubTabs2 returns a raw List.
            return ((SubMediaTab) getSubTabs2(MediaGroupFragment.this).get(position)).name;
        }
    }

    /**
     * Static bridge giving the adapter access to the private flag.
     */
    public static boolean isFlatLocal(MediaGroupFragment mediaGroupFragment) {
        return mediaGroupFragment.flatLocal;
    }

    public static int getGroupIndex(MediaGroupFragment mediaGroupFragment) {
        return mediaGroupFragment.groupIndex;
    }

    public static List getSubTabs2(MediaGroupFragment mediaGroupFragment) {
        return mediaGroupFragment.subTabs;
    }

    /**
     * Static bridge used by the receiver to reach the private handlers.
     */
    public static void exitChecking(MediaGroupFragment mediaGroupFragment) {
        mediaGroupFragment.onExitChecking();
    }

    public static void enterChecking(MediaGroupFragment mediaGroupFragment) {
        mediaGroupFragment.onEnterChecking();
    }
}
