/*
 * Hosts the local media album: a tab strip over a pager whose pages are per-tab group fragments,
 * plus a selection ("checking") mode and a trace-source picker panel. Setup is deferred to
 * topicCheckedEvent, which runs either from an EventBus init event or straight from onCreateView
 * when MediaConfig already exists. That setup builds the adapter from the config tabs, finds the
 * views, registers a local broadcast receiver and opens the starting tab. Selection-mode UI
 * changes are applied only when the enter or exit broadcasts reach that receiver. Page changes
 * update the shared GROUP_VISIBLE_MAP_LOCAL and announce the new index synchronously.
 */
package com.dc.app.common.dr.medialist.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dc.app.common.dr.R;
import com.dc.heijian.m.main.lib.common.view.HViewPager;
import com.dc.lib.dr.res.medialist.config.HotStatus;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.config.MediaTabs;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.views.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaListLocalFragment extends BaseFragment implements ViewPager.OnPageChangeListener, IOnBackPressed {

    private static final String TAG = "MediaListActivity";

    /**
     * True only between applyCheckingMode and applyNormalMode; onBackPressed reads it to decide
     * whether a back press should leave selection mode.
     */
    private boolean checkingMode = false;
    /**
     * Tracks whether the pager is settled; selection mode is refused while a swipe or settle is in
     * progress.
     */
    private boolean pageIdle = true;

    private View rootView;
    private TextView titleView;
    private View enterCheckingButton;
    private TextView checkingAllButton;
    private View exitCheckingButton;
    private HViewPager viewPager;
    private GroupPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private View tabUnderline;
    private View tracePanel;
    private VideoTraceListener traceListener;
    private BroadcastReceiver receiver;
    private MediaConfig config;
    /**
     * Set in onCreateView and again in topicCheckedEvent; every LocalBroadcastManager call here
     * depends on it being non-null.
     */
    public Context mContext;

    /**
     * Sent synchronously by switchLayout once the stored grid flag has been flipped.
     */
    public static final String ACTION_SWITCH_LAYOUT = "com.dc.app.common.dr.medialist.ACTION_SWITCH_LAYOUT";


    /**
     * Needs config to be set, so it can only run after topicCheckedEvent has read MediaConfig.
     */
    private void cleanTmpFiles() {
        MediaUtils.cleanTmps(config.getVideoPath());
        MediaUtils.cleanTmps(config.getPhotoPath());
    }

    private void hideTracePanel() {
        if (tracePanel != null) {
            tracePanel.setVisibility(View.GONE);
        }
    }

    private boolean isTracePanelVisible() {
        return tracePanel != null && tracePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * If the pager is not idle, the enter request is turned into an exit request, so selection
     * mode never starts mid-swipe.
     */
    private void applyCheckingMode() {
        if (!pageIdle) {
            MediaUtils.doExitChecking(mContext);
            return;
        }
        checkingMode = true;
        // Swiping and tabs are disabled so the selection stays within the current group.
        viewPager.setScrollable(false);
        tabStrip.setVisibility(View.GONE);
        tabUnderline.setVisibility(View.GONE);
        // Select-all is offered only in local list mode or when multi-select is enabled.
        if (config.localListMode || DrHelper.get().enableMultiSelect()) {
            checkingAllButton.setVisibility(View.VISIBLE);
        }
        enterCheckingButton.setVisibility(View.GONE);
        exitCheckingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses applyCheckingMode; the flag is cleared last, after every view is restored.
     */
    private void applyNormalMode() {
        viewPager.setScrollable(true);
        tabStrip.setVisibility(View.VISIBLE);
        tabUnderline.setVisibility(View.VISIBLE);
        checkingAllButton.setVisibility(View.GONE);
        exitCheckingButton.setVisibility(View.GONE);
        enterCheckingButton.setVisibility(View.VISIBLE);
        checkingMode = false;
    }

    private void showTracePanel() {
        if (tracePanel != null) {
            tracePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only while the keep-cache flag is off: it sets the flag and purges temp files once, and
     * later calls do nothing while the flag stays true.
     */
    private void ensureKeepCache() {
        if (!HotStatus.isKeepCache()) {
            HotStatus.setKeepCache(true);
            cleanTmpFiles();
        }
    }

    /**
     * Marks only pos as visible in the shared map, e.g. 3 tabs and pos 1 give {0:false, 1:true,
     * 2:false}. The broadcast is synchronous, so receivers have handled the change before this
     * returns.
     */
    private void selectGroup(int pos) {
        int c = pagerAdapter.getCount();
        for (int i = 0; i < c; i++) {
            MediaUtils.GROUP_VISIBLE_MAP_LOCAL.put(i, false);
        }
        MediaUtils.GROUP_VISIBLE_MAP_LOCAL.put(pos, true);
        Intent intent = new Intent("com.dc.lib.dr.res.medialist.util.MediaUtils.GROUP_CHANGED_ACTION");
        intent.putExtra("idx", pos);
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
    }

    /**
     * topicCheckedEvent reads these arguments: local_mode true, and goto_page 0 opens the video
     * tab.
     */
    public static MediaListLocalFragment newInstance() {
        MediaListLocalFragment fragment = new MediaListLocalFragment();
        Bundle args = new Bundle();
        args.putBoolean("local_mode", true);
        args.putInt("goto_page", 0);
        fragment.setArguments(args);
        return fragment;
    }


    public void clickBack(View v) {
        onBackPressed();
    }

    public void clickChecking(View v) {
        MediaUtils.doEnterChecking(mContext);
    }

    /**
     * Only requests select-all; the button label changes when ACTION_CHECKING_ALL_DONE or
     * ACTION_CHECKING_ALL_CANCEL arrives at the receiver.
     */
    public void clickCheckingAll(View v) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL"));
    }

    public void clickCheckingCancel(View v) {
        onBackPressed();
    }


    /**
     * Shared by the panel background and its three options: the panel is hidden first, then the
     * clicked view's id goes to the listener from showVideoTraceDialog.
     */
    public void clickVideoTrace(View view) {
        hideTracePanel();
        if (traceListener != null) {
            traceListener.onClick(view.getId());
        }
    }

    /**
     * Reads the "grid" key in the "layout" preferences, defaulting to grid; switchLayout flips the
     * same key.
     */
    public boolean isGrid() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("layout", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("grid", true);
    }

    /**
     * The trace panel is closed before selection mode is left, so one press undoes only one layer.
     */
    @Override
    public boolean onBackPressed() {
        if (isTracePanelVisible()) {//隐藏轨迹数据面板
            hideTracePanel();
            return true;//已经处理
        } else if (checkingMode) {
            // checkingMode is not cleared here; it clears only when the receiver gets
            // ACTION_EXIT_CHECKING and calls applyNormalMode.
            MediaUtils.doExitChecking(mContext);
            return true;//已经处理
        } else {
            return false;//未处理
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_list_local, container, false);
        EventBus.getDefault().register(this);
        rootView.findViewById(R.id.btn_checking_all).setOnClickListener(this::clickCheckingAll);
        rootView.findViewById(R.id.btn_exit_checking).setOnClickListener(this::clickCheckingCancel);
        rootView.findViewById(R.id.btn_enter_checking).setOnClickListener(this::clickChecking);
        rootView.findViewById(R.id.video_trace_panel).setOnClickListener(this::clickVideoTrace);
        rootView.findViewById(R.id.video_trace_device).setOnClickListener(this::clickVideoTrace);
        rootView.findViewById(R.id.video_trace_mobile).setOnClickListener(this::clickVideoTrace);
        rootView.findViewById(R.id.video_trace_none).setOnClickListener(this::clickVideoTrace);
        // DRActivity may have posted the init event before this fragment existed.
        mContext = getContext();
        // A locally built event runs setup at once; if config is still null, setup waits for the
        // posted event instead.
        if (MediaConfig.getInstance() != null) topicCheckedEvent(new DCMediaInitedEvent());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Uses mContext, so it relies on topicCheckedEvent having run, which is also the only
            // place receiver is created.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, tying the EventBus subscription to the
        // view's lifetime.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Reuses the back logic so a hidden fragment drops its trace panel or selection mode.
        onBackPressed();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any state other than idle, dragging or settling, blocks applyCheckingMode.
        pageIdle = state == ViewPager.SCROLL_STATE_IDLE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Fires for both swipes and tab taps because the tab strip forwards its page changes here.
        selectGroup(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells listening lists that the media list is paused; onResume sends the matching resume
        // action.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE"));
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_RESUME"));
        // Flags the app as being inside the media list; nothing shown here clears it.
        DrHelper.get().setInMediaList(true);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        EventBus.getDefault().post(new DCMediaLocalShowEvent());
    }

    /**
     * Receives the view id of the trace option or panel that was clicked.
     */
    public interface VideoTraceListener {
        void onClick(int tag);
    }

    /**
     * Requires rootView, so it works only after onCreateView. The device and mobile options are
     * shown per flag, while the "none" option keeps its visibility.
     */
    public void showVideoTraceDialog(VideoTraceListener listener, boolean hasTraceDevice, boolean hasTraceMobile) {
        traceListener = listener;

        rootView.findViewById(R.id.video_trace_device).setVisibility(hasTraceDevice ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.video_trace_mobile).setVisibility(hasTraceMobile ? View.VISIBLE : View.GONE);
        showTracePanel();
    }

    /**
     * E.g. a stored true (or the default) becomes false. apply() writes to disk in the background,
     * but isGrid sees the new value at once, so synchronous receivers read it correctly.
     */
    public void switchLayout() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("layout", Context.MODE_PRIVATE);
        boolean grid = !sharedPreferences.getBoolean("grid", true);
        sharedPreferences.edit().putBoolean("grid", grid).apply();
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(new Intent(ACTION_SWITCH_LAYOUT));
    }

    /**
     * Returns without setup when there is no config, no arguments, or the fragment is being
     * removed. It can run both directly from onCreateView and from the posted event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void topicCheckedEvent(DCMediaInitedEvent event) {
        Bundle args = getArguments();
        config = MediaConfig.getInstance();
        if (config == null || args == null || isRemoving()) {
            return;
        }
        mContext = getContext();

        // Config is updated before the adapter below reads its tabs.
        config.updateConfig(args.getBoolean("local_mode", true));
        int gotoPage = args.getInt("goto_page", 0);

        ensureKeepCache();

        tracePanel = rootView.findViewById(R.id.video_trace_panel);
        tracePanel.setVisibility(View.GONE);
        titleView = rootView.findViewById(R.id.base_title);
        titleView.setText(config.localListMode ? "\u672c\u5730\u76f8\u518c" : "\u8bb0\u5f55\u4eea\u76f8\u518c");
        viewPager = rootView.findViewById(R.id.view_pager);
        pagerAdapter = new GroupPagerAdapter(getChildFragmentManager());
        // A limit equal to the tab count keeps every group page alive instead of recreating it on
        // swipe.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);

        tabStrip = rootView.findViewById(R.id.media_top_tab);
        tabUnderline = rootView.findViewById(R.id.media_top_tab_underline);

        enterCheckingButton = rootView.findViewById(R.id.btn_enter_checking);
        checkingAllButton = rootView.findViewById(R.id.btn_checking_all);
        exitCheckingButton = rootView.findViewById(R.id.btn_exit_checking);

        // Only the enter-selection button starts out visible.
        checkingAllButton.setVisibility(View.GONE);
        exitCheckingButton.setVisibility(View.GONE);

        tabStrip.setViewPager(viewPager);
        // Page-change callbacks reach this fragment through the tab strip rather than the pager.
        tabStrip.setOnPageChangeListener(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // While the shared paused flag is set, every action is ignored, including exit, so
                // the UI keeps its current mode.
                if (MediaUtils.GROUP_VISIBLE_MAP_LOCAL_PAUSED) {
                    return;
                }
                String action = intent.getAction();
                switch (action) {
                    case "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING": {
                        applyCheckingMode();
                        break;
                    }
                    case "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING": {
                        // Leaving selection restores the album title and resets the select-all
                        // label before the views switch back.
                        titleView.setText(config.localListMode ? "\u672c\u5730\u76f8\u518c" : "\u8bb0\u5f55\u4eea\u76f8\u518c");
                        checkingAllButton.setText(R.string.media_list_select_all);
                        applyNormalMode();
                        break;
                    }
                    case "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_ON_CHECKING_ITEM": {
                        // The title shows the "msg" extra while items are being selected.
                        String msg = intent.getStringExtra("msg");
                        titleView.setText(msg);
                        break;
                    }
                    case "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_DONE": {
                        checkingAllButton.setText(R.string.media_list_unselect_all);
                        break;
                    }
                    case "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_CANCEL": {
                        checkingAllButton.setText(R.string.media_list_select_all);
                        break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING");
        filter.addAction("com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING");
        filter.addAction("com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_ON_CHECKING_ITEM");
        filter.addAction("com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_DONE");
        filter.addAction("com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_CANCEL");
        filter.setPriority(0);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);

        // goto_page 0 opens the video tab and 1 the photo tab, both at positions from config; any
        // other value leaves the pager on its first page without calling selectGroup.
        if (gotoPage == 0) {
            int idx = config.getVideoTabIdx();
            viewPager.setCurrentItem(idx);
            selectGroup(idx);
        } else if (gotoPage == 1) {
            int idx = config.getPhotoTabIdx();
            viewPager.setCurrentItem(config.getPhotoTabIdx());
            selectGroup(idx);
        }
        // Image loading is set up with the media list thread from DrHelper.
        GlideHelper.init(DrHelper.get().getMediaListThread());
    }

    /**
     * Inner class that reads config in its constructor, so it must be built after
     * topicCheckedEvent has set config.
     */
    public class GroupPagerAdapter extends FragmentPagerAdapter {

        private MediaTabs tabs;

        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
            tabs = config.getMediaTabs();
        }

        @Override
        public int getCount() {
            return tabs.getSize();
        }

        @NonNull
        @Override
        public Fragment getItem(int pos) {
            // Each position gets a new group fragment built with the local flag set.
            return MediaGroupFragment.newInstance(pos, true);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come straight from the config tab names.
            return tabs.getTab(position).name;
        }
    }

}
