/*
 * Hosts a swipeable pager whose first page is a HomeFragment and whose later pages are
 * AppFragments, each showing a page of the apps held in AppManager.addedApps plus one slot for
 * adding an app. AppLoadTask loads the apps off the main thread and then rebuilds the pages. Local
 * broadcasts and the back key redraw the pages in place and switch the static
 * AppManager.isDeleteMode. The dots under the pager mirror the fragments list one to one and
 * follow the selected page. Startup also sends a plugin sign-in request, registers a network
 * observer and shows a reminder dialog 300 ms later.
 */
package com.dc.app.vt.plugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dc.app.vt.plugin.presenter.AppManager;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.api.ApiCallback;
import com.dc.heijian.m.main.app.main.api.ApiManager;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.cricket.ExitAppActivity;
import com.dc.heijian.m.main.lib.common.base.VtBaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.m.main.lib.common.network.NetworkMgr;
import com.dc.heijian.util.TimaUtils;
import com.dc.lib.dr.res.SignInManager;

import java.util.ArrayList;
import java.util.List;

public class MainVTActivity extends VtBaseActivity {
    private static String logTag = "MainActivity";
    public static final String ACTION_LOCAL_APP_REFRESH = "action_local_app_refresh";//重新刷新app
    public static final String ACTION_LOCAL_APP_DELETE_MODE = "action_local_app_delete_mode";//app进入删除

    private ImageView backButton;

    private ViewPager viewPager;
    private LinearLayout pointsLayout;
    /**
     * One view per entry of fragments, home page included; buildDots recreates the array and
     * onPageSelected indexes it by pager position.
     */
    private ImageView []dots;
    /**
     * Index 0 is the HomeFragment added in initView and is never removed; index i + 1 holds the
     * AppFragment for app page i. The adapter holds this same list object, so changes made here
     * reach the pager once notifyDataSetChanged is called.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private AppLoadTask loadTask;//加载app应用
    private Context context;
    private AppPagerAdapter pagerAdapter;
    /**
     * Number of app pages, not counting the home page, at the last refresh or rebuild;
     * refreshAppFragments compares it with the new count to decide whether pages are added or
     * removed.
     */
    private int lastPageSum = 0; //记录上一次应用的page数
    /**
     * Pager index saved by onSaveInstanceState, with the home page counting as 0; it stays -1 on a
     * fresh start, so rebuildAppFragments leaves the current page alone.
     */
    private int pendingPage = -1; // 需要被设置的当前应用界面
    private boolean pluginSignedIn = false;

    private LocalAppReceiver refreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_vt);
        context = this;
        backButton = findViewById(R.id.ivBack);
        viewPager = findViewById(com.dc.app.common.dr.R.id.viewPager);
        pointsLayout = findViewById(R.id.llPoints);
        initView();
        // PAGE_SIZE is a static field of AppFragment, so setting it here changes the page size for
        // every AppFragment: 9 slots in portrait, 8 in landscape.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            AppFragment.PAGE_SIZE = 9;
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            AppFragment.PAGE_SIZE = 8;
        }
        // On restore, pages are rebuilt from AppManager.addedApps as it stands now, or loaded
        // again when that list is empty.
        if (savedInstanceState != null) { //恢复保存的页码并重建应用页面
            pendingPage = savedInstanceState.getInt("currentPage");
            if (AppManager.addedApps.size() == 0) {
                startLoadTask();
            } else {
                rebuildAppFragments();
            }
        } else {
            startLoadTask();
        }
        isLaunched = true;

        signIn4Plugin();

        NetworkMgr.getInstance().addObserver(networkObserver);

        // The reminder dialog is built 300 ms after onCreate, on a Handler tied to the main
        // thread; onDestroy dismisses it if it is still showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                remindDialog = new RemindDialog(context);
                remindDialog.showIfNeed();
            }
        }, 300);
    }

    //初始化view
    private void initView() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//恢复页面方向
                finish();
            }
        });

        // The home page goes in first, so app page i always lands at fragments index i + 1.
        fragments.add(new HomeFragment());

        pagerAdapter = new AppPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        refreshReceiver = new LocalAppReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOCAL_APP_REFRESH);
        filter.addAction(ACTION_LOCAL_APP_DELETE_MODE);
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        if (AppManager.isDeleteMode) { //删除模式下返回键先退出删除模式
            AppManager.isDeleteMode = false;
            // Redraws the app pages with showDel false and consumes the key press, so the activity
            // stays open.
            refreshAppFragments(false);
            return;
        }
        // Portrait is requested before leaving, as the back button set up in initView also does.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onBackPressed();
    }

    //横竖屏切换时调整每页应用数量并重建页面
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation is handled here instead of by recreating the activity, so the new PAGE_SIZE
        // must be set and the pages rebuilt. For example, 17 apps need ceil(18 / 9) = 2 pages in
        // portrait but ceil(18 / 8) = 3 in landscape.
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppFragment.PAGE_SIZE = 8;
            rebuildAppFragments();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppFragment.PAGE_SIZE = 9;
            rebuildAppFragments();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations done in initView and onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        NetworkMgr.getInstance().deleteObserver(networkObserver);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        // AppManager.isDeleteMode is static and outlives this activity, so it is cleared and the
        // next instance starts outside delete mode.
        AppManager.isDeleteMode = false;
        isLaunched = false;
        if (remindDialog != null && remindDialog.isShowing()) {
            remindDialog.dismiss();
            remindDialog = null;
        }
    }

    /**
     * 保存当前的页码
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved index counts the home page, so the first app page is saved as 1.
        outState.putInt("currentPage", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    //页面滑动变化处理
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Relies on dots already being built by buildDots; every dot is set to unselected
            // except the one at position.
            for(int i=0;i<dots.length;i++){
                if(position!=i){
                    dots[i].setBackgroundResource(R.drawable.icon_unselect_dot);
                }else{
                    dots[position].setBackgroundResource(R.drawable.icon_select_dot);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    //根据应用的移动接口数据刷新页面，和数据同步(可增加删除改变)
    private void refreshAppFragments(boolean showDel) {
        // Updates the pages in place after AppManager.addedApps has changed and passes showDel to
        // handleApps of each surviving AppFragment. Only the difference against lastPageSum is
        // applied: an equal count just refreshes, a larger count appends new AppFragments with
        // their page argument, and a smaller count drops pages from the end.
        int appsSum = AppManager.addedApps.size();
        // One extra slot is reserved for adding an app: with PAGE_SIZE 9, 8 apps need ceil(9 / 9)
        // = 1 page and 9 apps need ceil(10 / 9) = 2.
        final int appPageSum = (int) Math.ceil((appsSum + 1) / (double) AppFragment.PAGE_SIZE); //有1个应用位置用来添加应用

        Log.d(logTag, "refreshAppFragment size: " + appsSum + " appPageSum: " + appPageSum + " lastAppPageSum: " + lastPageSum);
        if (lastPageSum == appPageSum) { //页数没变，只需要刷新页面
            for (int i = 0; i < appPageSum; i++) {
                ((AppFragment) fragments.get(i + 1)).handleApps(showDel);
            }
        } else if (lastPageSum < appPageSum) { //页数变多（增加应用）
            for (int i = 0; i < lastPageSum; i++) {
                ((AppFragment) fragments.get(i + 1)).handleApps(showDel);
            }

            for (int i = lastPageSum; i < appPageSum; i++) {
                Fragment fragment = new AppFragment();
                Bundle args = new Bundle();
                args.putInt("page", i);
                fragment.setArguments(args);

                fragments.add(fragment);
            }

        } else if (lastPageSum > appPageSum) { //页数变少(删除应用)
            for (int i = 0; i < appPageSum; i++) {
                ((AppFragment) fragments.get(i + 1)).handleApps(showDel);
            }
            // Moves the pager to index appPageSum, the last app page that stays, before the
            // trailing pages are removed. For example, going from 3 to 2 pages selects index 2 and
            // then removes fragments index 3.
            viewPager.setCurrentItem(appPageSum);
            for (int i = lastPageSum - 1; i >= appPageSum; i--) {
                fragments.remove(i + 1);
            }
        }

        // The pager picks up the added or removed entries here; the dots are then rebuilt with the
        // current item selected.
        pagerAdapter.notifyDataSetChanged();
        buildDots(viewPager.getCurrentItem());
        lastPageSum = appPageSum;
    }

    /**
     * Replaces every app page with a fresh AppFragment while keeping the HomeFragment at index 0,
     * then resets the dots and lastPageSum. It runs after loading, on restore and on rotation, and
     * is synchronized on this activity.
     */
    private synchronized void rebuildAppFragments() {
        int appsSum = AppManager.addedApps.size();
        final int appPageSum = (int) Math.ceil((appsSum + 1) / (double) AppFragment.PAGE_SIZE); //有1个应用位置用来添加应用
        Log.d(logTag, "setAppFragment size: " + appsSum + " appPageSum: " + appPageSum);
        // Removes from the end down to index 1, so the HomeFragment at index 0 stays and no index
        // shifts during removal.
        for (int i = fragments.size() - 1; i >= 1; i--) {
            fragments.remove(i);
        }

        for (int i = 0; i < appPageSum; i++) {
            Fragment fragment = new AppFragment();
            Bundle args = new Bundle();
            args.putInt("page", i);
            fragment.setArguments(args);

            fragments.add(fragment);
        }

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        // The dots start with the first one selected; if pendingPage then moves the pager,
        // onPageSelected marks the matching dot.
        resetDots();
        if (pendingPage >= 0) {
            viewPager.setCurrentItem(pendingPage);
        }
        lastPageSum = appPageSum;
    }

    private void resetDots() {
        buildDots(0);
    }

    //根据应用数量生成导航点
    private void buildDots(int selectedIndex) {
        // Old dots are removed first, then one dot is made per fragment, home page included; sizes
        // are in pixels.
        pointsLayout.removeAllViews();
        dots = new ImageView[fragments.size()];
        for(int i=0;i<dots.length;i++){
            // These params, with their 10 px left margin, are the ones passed to addView and so
            // replace the ViewGroup params set on the view just below.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15,15);
            lp.setMargins(10,0,0,0);
            ImageView view = new ImageView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(15,15));
            view.setPadding(20, 0, 20, 0);
            dots[i] = view;
            if(i == selectedIndex){
                dots[i].setBackgroundResource(R.drawable.icon_select_dot);
            }else{
                dots[i].setBackgroundResource(R.drawable.icon_unselect_dot);
            }
            pointsLayout.addView(dots[i],lp);
        }
    }

    private void startLoadTask() {
        // A load that is still running is cancelled so that its onPostExecute is skipped; only the
        // newest task rebuilds the pages.
        if (loadTask != null && (loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            loadTask.cancel(true);
        }
        loadTask = new AppLoadTask();
        loadTask.execute();
    }

    private void loadAddedApps() {
        AppManager.findAddedApps(context);
    }

    /**
     * Returns the installed versionName of this package, or an empty string if the package manager
     * cannot find it; the result becomes pluginVersion in the sign-in request.
     */
    private String getAppVersionName() {
        PackageManager packageManager = getPackageManager();
        String versionName;
        try {
            versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    //处理app监听广播
    public class LocalAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions registered in initView reach this receiver. The refresh action
            // leaves delete mode and redraws, while the delete-mode action sets
            // AppManager.isDeleteMode and redraws with showDel true.
            if (intent.getAction().equals(ACTION_LOCAL_APP_REFRESH)) {
                AppManager.isDeleteMode = false;//在刷新时进入非删除模式
                refreshAppFragments(false);
            } else if (intent.getAction().equals(ACTION_LOCAL_APP_DELETE_MODE)) {
                AppManager.isDeleteMode = true;
                refreshAppFragments(true);
            }
        }
    }

    //后台加载已添加的应用，完成后重建页面
    public class AppLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            loadAddedApps();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            rebuildAppFragments();
        }
    }

    //应用视图pager事件处理
    public class AppPagerAdapter extends FragmentPagerAdapter {
        /**
         * Same list object as the activity's fragments field, so getCount and getItem follow every
         * add and remove made there.
         */
        private List<Fragment> fragments;

        public AppPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                // Exceptions thrown while the base class commits its pending fragment transaction
                // are logged and swallowed instead of propagating.
                super.finishUpdate(container);
            } catch (Exception e) {
                Log.e(logTag, "PagerAdapter finishUpdate Exception.");
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager drop and re-add its pages on each
            // notifyDataSetChanged, so added or removed pages and a new PAGE_SIZE take effect.
            return POSITION_NONE;
        }//this is the key in order to refresh the viewPager content
    }

    private void showRebootDialog() {
        // The flag is written with commit, which writes synchronously, so it is stored before the
        // activities are closed below.
        SharedPreferences sp = getSharedPreferences("REBOOT", Context.MODE_PRIVATE);
        sp.edit().putBoolean("reboot", true).commit();

        // Above API level P the app is not relaunched: the user is told to start it by hand, and
        // confirming starts ExitAppActivity in a cleared task.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){

           new TimaMsgDialog.Builder(MainVTActivity.this)
                    .setMsg("提示").setSubMsg("由于系统限制，请稍后手动启动程序")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Intent intent = new Intent(MainVTActivity.this, ExitAppActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);//关闭所有Activity
                            startActivity(intent);
                        }
                    }).show();

            return;
        }

        // Otherwise the package's launch intent is scheduled one second ahead with AlarmManager,
        // then ExitAppActivity clears the task. If no AlarmManager is returned, the exit still
        // happens but without the scheduled relaunch.
        Intent intent =  getApplicationContext().getPackageManager()
            .getLaunchIntentForPackage(("com.dc.heijian.m.main"));
        PendingIntent restartIntent = PendingIntent.getActivity(
            getApplicationContext(), 0, intent,
            Intent.FLAG_ACTIVITY_NEW_TASK);

        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        if(mgr != null) {
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,  restartIntent);
        }

        Intent tmpIntent = new Intent(MainVTActivity.this, ExitAppActivity.class);
        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);//关闭所有Activity
        startActivity(tmpIntent);
    }

    public void clickHelp(View view) {

        // The dialog is created rather than shown, so its four text views can be set to 17 sp
        // before show; the positive button dismisses it and calls showRebootDialog.
        TimaMsgDialog tmpDialog = new TimaMsgDialog.Builder(this).setMsg("投屏提示")
        .setSubMsg("如遇到投屏失败，请尝试重启黑剑投屏服务（黑剑将自动重启）")
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        })
        .setPositiveButton("重启投屏服务", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                showRebootDialog();
            }
        }).create();

        tmpDialog.getMsgView().setTextSize(17);
        tmpDialog.getSubMsgView().setTextSize(17);
        tmpDialog.getNegativeView().setTextSize(17);
        tmpDialog.getPositiveView().setTextSize(17);
        tmpDialog.show();
    }

    public SignInManager.PluginList getSignIn4PluginRequest() {
        // Builds a request holding one PluginInfo: the device serial from TimaUtils, fixed chip,
        // manufacturer, type and provider codes, and this app's version name.
        SignInManager.PluginList signIn4PluginRequest = new SignInManager.PluginList();
        List<SignInManager.PluginInfo> plugList = new ArrayList<>();

        SignInManager.PluginInfo plugin = new SignInManager.PluginInfo();
        plugin.deviceSeriesNo = TimaUtils.getMobileSeriesNo(this);

        plugin.icChip = "0000";
        plugin.manufacturer = "M000";
        plugin.pluginType = "AVN";
        plugin.pluginVersion = getAppVersionName();
        plugin.solutionProvider = "D333";

        plugList.add(plugin);
        signIn4PluginRequest.plugDtoList = plugList;

        return signIn4PluginRequest;
    }

    public void signIn4Plugin() {
        // The flag is set before the request is sent, not in onSuccess, so after a failed request
        // it stays true and networkObserver sends no further request.
        pluginSignedIn = true;
        Log.d(logTag, "signIn4Plugin");
        ApiManager.getInstance().signIn4Plugin(this.getSignIn4PluginRequest(), new ApiCallback<Response>() {
            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                Log.d(logTag, "signIn4Plugin fail");
            }

            @Override
            public void onSuccess(Response rs, boolean fromCache) {
                Log.d(logTag, "signIn4Plugin success");
            }
        });
    }

    private NetworkMgr.INetworkObserver networkObserver = new NetworkMgr.INetworkObserver() {
        @Override
        public void update(int param) {
            // Only an update value of 1 triggers a sign-in, and only while pluginSignedIn is
            // false.
            if (param == 1) {
                if (!pluginSignedIn) {
                    signIn4Plugin();
                }
            }
        }
    };

    /**
     * Created by the delayed runnable in onCreate, so it stays null for the first 300 ms;
     * onDestroy checks for null before dismissing.
     */
    private RemindDialog remindDialog;
}
