/*
 * Hosts the album screen, either the local album or the recorder's album, with one
 * MediaGroupFragment per tab in a pager driven by a sliding tab strip. The view never enters
 * selection ("checking") mode directly. Buttons call MediaUtils helpers, which send local
 * broadcasts, and checkingReceiver turns those into enterCheckingMode or exitCheckingMode and
 * updates the title and select-all text. Page changes go through selectGroup, which marks the
 * visible group in MediaUtils.GROUP_VISIBLE_MAP and broadcasts its index. Receivers registered in
 * onCreate close the screen on device disconnect or a home-key pause, and onDestroy unregisters
 * each one. onBackPressed unwinds the trace panel first, then selection mode, then the screen.
 */
package com.dc.app.common.dr.medialist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.LogUtils;
import com.dc.app.common.dr.R;
import com.dc.app.common.dr.medialist.fragments.GlideHelper;
import com.dc.app.common.dr.medialist.fragments.MediaGroupFragment;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.view.HViewPager;
import com.dc.lib.dr.res.medialist.config.HotStatus;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.config.MediaTabs;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.PausedByHomeKit;
import com.dc.lib.dr.res.views.PagerSlidingTabStrip;

public class MediaListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "MediaListActivity";
    public static final String ACTION_SWITCH_LAYOUT = "com.dc.app.common.dr.medialist.ACTION_SWITCH_LAYOUT";


    private TextView titleText;
    private View videoTracePanel;
    private TextView checkingAllButton;

    private HViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private View tabUnderline;

    private MediaConfig mediaConfig;
    private View enterCheckingButton;
    private View backButton;
    private View exitCheckingButton;
    /**
     * Set only by enterCheckingMode and cleared by exitCheckingMode; onBackPressed reads it to
     * decide whether back leaves selection or the screen.
     */
    private boolean inChecking = false;
    /**
     * Kept current by onPageScrollStateChanged; enterCheckingMode refuses to switch while the
     * pager is still moving.
     */
    private boolean pageScrollIdle = true;
    private BroadcastReceiver checkingReceiver;
    private VideoTraceListener videoTraceListener;
    private BroadcastReceiver deviceStateReceiver;

    /**
     * These static forwarders give the anonymous receivers and callbacks access to private
     * members.
     */
    static public void enterCheckingFromReceiver(MediaListActivity activity){
        activity.enterCheckingMode();
    }
    static public void exitCheckingFromReceiver(MediaListActivity activity){
        activity.exitCheckingMode();
    }
    static public void finishFromCallback(MediaListActivity activity){
        activity.exitActivity();
    }
    static public TextView getTitleText(MediaListActivity activity){
        return activity.titleText;
    }
    static public MediaConfig getMediaConfig(MediaListActivity activity){
        return activity.mediaConfig;
    }
    static public TextView getCheckingAllButton(MediaListActivity activity){
        return  activity.checkingAllButton;
    }

    /**
     * Both the video and photo directories from the current config are passed to
     * MediaUtils.cleanTmps.
     */
    private void cleanTempFiles() {
        String videoPath = mediaConfig.getVideoPath();
        MediaUtils.cleanTmps(videoPath);
        String photoPath = mediaConfig.getPhotoPath();
        MediaUtils.cleanTmps(photoPath);
    }

    // 首次开启缓存保留时，清理临时文件。
    private void enableKeepCache() {
        // Acts only while the flag is off, so the cleanup runs once, when keep-cache is first
        // turned on; later calls do nothing.
        if (!HotStatus.isKeepCache()) {
            HotStatus.setKeepCache(true);
            cleanTempFiles();
        }
    }

    // 用户按了返回键，或者onBackPressed中判断得要退出，主动调用。
    private void exitActivity(){
        // Can be null if onCreate finished early because the config was missing.
        if(pausedByHome != null){
            // 不需要监听下一次HOME键事件了
            pausedByHome.setNextHomeEvent(false);
        }
        finish();
    }

    // 隐藏视频溯源的Panel。
    private void hideVideoTracePanel() {
        videoTracePanel.setVisibility(View.GONE);
    }

    // 判断视频溯源的Panel是否已显示。
    private boolean isVideoTracePanelShown() {
        return videoTracePanel.getVisibility() == View.VISIBLE;
    }

    // 进入选择模式。
    private void enterCheckingMode() {
        // If a page swipe is still in progress, the UI stays as it is, MediaUtils.doExitChecking
        // is asked to leave selection, and inChecking stays false.
        if(!pageScrollIdle){
            MediaUtils.doExitChecking(this);
            return;
        }

        inChecking = true;
        // Swiping is locked so the selection stays within the current tab.
        viewPager.setScrollable(false);
        tabStrip.setVisibility(View.GONE);
        tabUnderline.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        // 本地相册或支持多选时才显示全选按钮
        if(mediaConfig.localListMode || DrHelper.get().enableMultiSelect()) {
            checkingAllButton.setVisibility(View.VISIBLE);
        }
        enterCheckingButton.setVisibility(View.GONE);
        exitCheckingButton.setVisibility(View.VISIBLE);
    }

    // 退出选择模式。
    private void exitCheckingMode() {
        viewPager.setScrollable(true);
        tabStrip.setVisibility(View.VISIBLE);
        tabUnderline.setVisibility(View.VISIBLE);
        checkingAllButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        exitCheckingButton.setVisibility(View.GONE);
        enterCheckingButton.setVisibility(View.VISIBLE);
        inChecking = false;
    }

    private void deviceStateOff(){
        if(deviceStateReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceStateReceiver);
            deviceStateReceiver = null;
        }
    }
    /**
     * Registering twice is prevented; a second call returns while the first receiver is still
     * held.
     */
    private void deviceStateOn(){
        if(deviceStateReceiver != null){
            return;
        }
        deviceStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every state-change broadcast rechecks the live state, and only disconnecting or
                // disconnected closes the screen.
                if(DrHelper.get().isDisconnecting() || DrHelper.get().isDisconnected()){
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.dc.lib.dr.res.utils.DrHelper.STATE_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceStateReceiver,filter);

    }

    public PausedByHomeKit pausedByHome;
    private BroadcastReceiver homePauseReceiver;

    private void unregisterHomePauseReceiver(){
        if(homePauseReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(homePauseReceiver);
            homePauseReceiver = null;
        }
    }

    private void registerHomePauseReceiver(){
        // Registers at most once; unregisterHomePauseReceiver clears the field so it can be
        // registered again.
        if(homePauseReceiver == null){
            homePauseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 如果要求暂停，就退出此界面
                    if(DrHelper.get().pauseToPlayActivity()){
                        // 后续不需要再监听HOME键事件。
                        pausedByHome.setNextHomeEvent(false);
                        // The guard skips a second finish when the screen is already closing.
                        if(!isFinishing()){
                            finish();
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(homePauseReceiver,
                    new IntentFilter("com.dc.lib.dr.res.utils.ACTION_PAUSE_BY_HOME"));
        }
    }

    /**
     * The device and mobile rows are shown independently from the two flags. The listener is kept
     * until the next call, and the panel closes again through clickVideoTrace or back.
     */
    public void showVideoTraceDialog(VideoTraceListener listener,boolean isDevice,boolean isMobile) {
        videoTraceListener = listener;
        findViewById(R.id.video_trace_device).setVisibility(isDevice?View.VISIBLE:View.GONE);
        findViewById(R.id.video_trace_mobile).setVisibility(isMobile?View.VISIBLE:View.GONE);
        showVideoTracePanel();
    }

    private void showVideoTracePanel() {
        videoTracePanel.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("测试:进入相册");
        Intent intent = getIntent();
        mediaConfig = MediaConfig.getInstance();
        LogUtils.d("测试:MediaConfig是否为null="+(mediaConfig==null));
        // With no config the screen closes before any view or receiver is set up; the receiver
        // teardown in onDestroy is null-guarded for this case.
        if(mediaConfig == null){
            finish();
            return;
        }

        // Defaults are local mode and page 0 when the launching intent carries no extras.
        boolean localListMode = intent.getBooleanExtra("local_mode", true);
        // 可指定默认显示的Tab
        int goto_page = intent.getIntExtra("goto_page", 0);

        // Runs before the pager adapter is built, because the adapter reads its tabs from this
        // config when it is constructed.
        mediaConfig.updateConfig(localListMode);
        enableKeepCache();
        pausedByHome = PausedByHomeKit.create(this);

        setContentView(R.layout.activity_media_list);
        videoTracePanel = findViewById(R.id.video_trace_panel);
        videoTracePanel.setVisibility(View.GONE);
        titleText = findViewById(R.id.base_title);
        titleText.setText(mediaConfig.localListMode? "本地相册" : "记录仪相册");

        viewPager = findViewById(R.id.view_pager);

        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        // A limit equal to the tab count keeps every tab's fragment alive, so swiping never
        // recreates one.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);

        tabStrip = findViewById(R.id.media_top_tab);
        tabUnderline = findViewById(R.id.media_top_tab_underline);
        backButton = findViewById(R.id.base_title_back);
        enterCheckingButton = findViewById(R.id.btn_enter_checking);
        checkingAllButton = findViewById(R.id.btn_checking_all);
        exitCheckingButton = findViewById(R.id.btn_exit_checking);
        checkingAllButton.setVisibility(View.GONE);
        exitCheckingButton.setVisibility(View.GONE);

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);

        checkingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    // Leaving selection restores the title that ACTION_ON_CHECKING_ITEM may have
                    // replaced and resets the select-all label.
                    case "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING":{
                        titleText.setText(MediaListActivity.getMediaConfig(MediaListActivity.this).localListMode? "本地相册" : "记录仪相册");
                        checkingAllButton.setText(R.string.media_list_select_all);
                        MediaListActivity.exitCheckingFromReceiver(MediaListActivity.this);
                        break;
                    }
                    case "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING":{
                        MediaListActivity.enterCheckingFromReceiver(MediaListActivity.this);
                        break;
                    }


                    // During selection the title shows the "msg" extra sent with the broadcast in
                    // place of the album name.
                    case "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_ON_CHECKING_ITEM":{
                        String msg = intent.getStringExtra("msg");
                        MediaListActivity.getTitleText(MediaListActivity.this).setText(msg);
                        break;
                    }
                    case "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_DONE":
                        MediaListActivity.getCheckingAllButton(MediaListActivity.this).setText(R.string.media_list_unselect_all);
                        break;
                    case "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_CANCEL":
                        MediaListActivity.getCheckingAllButton(MediaListActivity.this).setText(R.string.media_list_select_all);
                        break;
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
        LocalBroadcastManager.getInstance(this).registerReceiver(checkingReceiver, filter);

        // 0 opens the video tab and 1 the photo tab. Any other value leaves the pager on its first
        // page without calling selectGroup, so GROUP_VISIBLE_MAP is not set until the first page
        // change.
        switch (goto_page) {
            case 0: {
                int video_pos = mediaConfig.getVideoTabIdx();
                viewPager.setCurrentItem(video_pos);
                // Called explicitly because setCurrentItem on the page already shown does not
                // report a page selection, and the group broadcast must still go out.
                selectGroup(video_pos);
                break;
            }

            case 1: {
                int photo_pos = mediaConfig.getPhotoTabIdx();
                viewPager.setCurrentItem(mediaConfig.getPhotoTabIdx());
                selectGroup(photo_pos);
                break;
            }
        }
        deviceStateOn();
        registerHomePauseReceiver();
        GlideHelper.init(DrHelper.get().getMediaListThread());
    }

    public void clickChecking(View view) {
        MediaUtils.doEnterChecking(this);
    }
    /**
     * The label does not change here; it flips only when CHECKING_ALL_DONE or CHECKING_ALL_CANCEL
     * comes back through checkingReceiver.
     */
    public void clickCheckingAll(View view){
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL"));
    }
    /**
     * Cancel follows the same path as back, which in selection mode calls
     * MediaUtils.doExitChecking.
     */
    public void clickCheckingCancel(View view){
        onBackPressed();
    }
    public void clickBack(View view){
        onBackPressed();
    }
    /**
     * The panel is hidden before the listener is told which view id was tapped.
     */
    public void clickVideoTrace(View view){
        hideVideoTracePanel();
        if(videoTraceListener != null){
            videoTraceListener.onClick(view.getId());
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered and its field nulled, so onDestroy is harmless after an
        // early finish in onCreate.
        if(checkingReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(checkingReceiver);
            checkingReceiver = null;
        }
        deviceStateOff();
        unregisterHomePauseReceiver();
    }

    /**
     * Reads the same "layout" preference that switchLayout toggles, with grid as the default.
     */
    public boolean isGrid() {
        return getSharedPreferences("layout", MODE_PRIVATE).getBoolean("grid", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Local broadcasts tell other components that the list was paused or resumed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE"));

        if(pausedByHome != null){
            pausedByHome.onPause();
        }
    }

    // 通知当前激活的分组。
    private void selectGroup(int groupIdx){
        // Every group index is first marked hidden and then only groupIdx is marked visible; an
        // index outside the count is still added as a true key.
        int count = pagerAdapter.getCount();
        for (int idx = 0; idx < count; idx++){
            MediaUtils.GROUP_VISIBLE_MAP.put(idx, false);
        }
        MediaUtils.GROUP_VISIBLE_MAP.put(groupIdx, true);
        Intent intent = new Intent("com.dc.lib.dr.res.medialist.util.MediaUtils.GROUP_CHANGED_ACTION");
        intent.putExtra("idx", groupIdx);
        // The synchronous send delivers to the local receivers before this method returns.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_RESUME"));

        if(pausedByHome != null){
            // Home-key listening is re-armed on each resume; exitActivity and the pause receiver
            // disarm it when the screen is leaving.
            pausedByHome.setNextHomeEvent(true);
        }
        DrHelper.get().setInMediaList(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectGroup(position);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        pageScrollIdle = state == ViewPager.SCROLL_STATE_IDLE;
    }


    @Override
    public void onBackPressed() {
        // Back handling order: close the trace panel, then leave selection mode, then leave the
        // screen.
        if(isVideoTracePanelShown()){
            hideVideoTracePanel();
            return;
        }
        if(inChecking) {
            MediaUtils.doExitChecking(this);
            return;
        }

        // 本地相册，直接退出。
        if(mediaConfig.localListMode){
            exitActivity();
            return;
        }

        // 记录仪相册，通知记录仪退出播放列表后，退出Activity。
        showLoadingDialog();
        // The loading dialog stays up until the recorder confirms it left its playlist; the
        // callback then hides it and finishes through the static bridge.
        DrHelper.get().notifyDVRAppExitPlayList(new DrHelper.CommandCallback() {
            @Override
            public void done() {
                Log.d(TAG, "notifyDVRAppExitPlayList done");
                hideLoadingDialog();
                finishFromCallback(MediaListActivity.this);
            }
        });
    }

    public void switchLayout() {
        SharedPreferences sp = getSharedPreferences("layout", MODE_PRIVATE);
        // Toggles the stored value, e.g. the default true becomes false. apply() updates the
        // in-memory preferences at once, so receivers of the synchronous broadcast that call
        // isGrid see the new value.
        boolean grid = !sp.getBoolean("grid", true);
        sp.edit().putBoolean("grid", grid).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(ACTION_SWITCH_LAYOUT));
    }

    /**
     * Receives the id of the trace-panel view the user tapped.
     */
    public interface VideoTraceListener{
        void onClick(int clickId);
    }

    public class MediaPagerAdapter extends FragmentPagerAdapter {
        /**
         * The field initializer reads the outer activity's config, so mediaConfig must be set
         * before this adapter is created.
         */
        private MediaTabs mediaTabs = MediaListActivity.getMediaConfig(MediaListActivity.this).getMediaTabs();

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mediaTabs.getSize();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // so each tab gets a new instance once and keeps it.
            return MediaGroupFragment.newInstance(position,false);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mediaTabs.getTab(position).name;
        }
    }
}
