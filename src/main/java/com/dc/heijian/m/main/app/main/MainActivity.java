/*
 * Builds the three bottom-tab pages and their labels in the same order, so tab index 1 is the
 * album that back handling and getMediaListLocalFragment refer to. MainHelper follows this
 * activity's lifecycle. It is set up in onCreate and gets laterInit after the first frame, and
 * onResume, onPause and every activity result are passed on to it. unInit releases it in
 * onDestroy. The album fragment is handed out through DCMedialistGetLocal, so other code reaches
 * the same instance the tab shows.
 */
package com.dc.heijian.m.main.app.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.common.dr.medialist.fragments.DCMedialistGetLocal;
import com.dc.app.common.dr.medialist.fragments.MediaListLocalFragment;
import com.dc.app.main.dc.TabDc02Fragment;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.function.home.HomeFragment;
import com.dc.heijian.m.main.app.main.function.mine.PluginManage;
import com.dc.heijian.m.main.app.main.utils.PluginUtils;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.util.TabEntity;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

/**
 * The main screen (route "main/main"): bottom tabs over the home page, the local album and the
 * mine page. It owns the MainHelper, which runs the background jobs of the main screen for its
 * whole life. The album fills once a recorder plugin has initialised, so the last used recorder
 * plugin is initialised at start.
 */
public class MainActivity extends AppCompatActivity implements DCMedialistGetLocal {
    /**
     * Request code for the plugin's init-only start. Like every result, its result is passed on to
     * mainHelper.
     */
    private static final int REQUEST_INIT_PLUGIN = 0x301;
    /**
     * Index of the album page in the tab order built in onCreate.
     */
    private static final int TAB_ALBUM = 1;

    private MainHelper mainHelper;
    private CommonTabLayout tabLayout;
    private MediaListLocalFragment localFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_main);

        ArrayList<Fragment> pages = new ArrayList<>();
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        pages.add(new HomeFragment());
        tabs.add(new TabEntity("首页", 0, 0));
        localFragment = MediaListLocalFragment.newInstance();
        pages.add(localFragment);
        tabs.add(new TabEntity("相册", 0, 0));
        pages.add(TabDc02Fragment.newInstance());
        tabs.add(new TabEntity("我的", 0, 0));
        tabLayout = findViewById(R.id.main_tabs);
        // Shows the pages in R.id.main_content. The pages and tabs lists must stay in the same
        // order.
        tabLayout.setTabData(tabs, this, R.id.main_content, pages);
        initMainPlugin();

        mainHelper = new MainHelper(this);
        mainHelper.init();
        // After the first frame, so the screen shows before the network observers fire.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // mainHelper is null if onDestroy ran before this posted runnable did, since
                // onDestroy clears it.
                if (mainHelper != null) {
                    mainHelper.laterInit();
                }
            }
        });
    }

    private void initMainPlugin() {
        String code = PluginUtils.getMainPluginCode();
        // Only codes listed in DEVICE_4G are initialised; any other code starts nothing.
        if (PluginManage.DEVICE_4G.containsKey(code)) {
            // For example, code X gives the route device.X?onlyInit=true, which asks the plugin
            // only to initialise. A null intent skips the start.
            Intent intent = Small.getIntentOfUri("device." + code + "?onlyInit=true", this);
            if (intent != null) {
                startActivityForResult(intent, REQUEST_INIT_PLUGIN);
            }
        }
    }

    @Override
    public MediaListLocalFragment getMediaListLocalFragment() {
        return localFragment;
    }

    /**
     * On the album tab the album first closes its own panels and selection mode.
     */
    @Override
    public void onBackPressed() {
        // The album's onBackPressed returns true when it used the press. Otherwise the usual back
        // handling runs.
        if (tabLayout.getCurrentTab() == TAB_ALBUM && localFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainHelper.onResume();
        // The main screen is up: the notices fetched at start may show now.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MainHelper.ACTION_SHOW_NOTICE));
    }

    @Override
    protected void onPause() {
        // Paused before the superclass, the reverse of onResume, where it resumes after.
        mainHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mainHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Released before the superclass while the activity is still intact. Nulling the field
        // lets the posted laterInit see that the screen has ended.
        mainHelper.unInit();
        mainHelper = null;
        super.onDestroy();
    }
}
