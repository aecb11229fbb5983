/*
 * Main screen with three tabs: recent calls, contacts and call settings. initView builds one tab
 * entry per index of the parallel title and icon arrays, and a pager over the matching fragment
 * array, so index 1 gets the contacts title, the contacts icons and ContactsFragment. Selecting a
 * tab moves the pager, and swiping a page selects the tab, which keeps the two in step. onCreate
 * must find the views before it calls initView, and onDestroy detaches the page listener.
 */
package com.dc.app.vt.phone;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.base.VtBaseActivity;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 应用的主界面。
 */
public class MainPhoneActivity extends VtBaseActivity {

    /**
     * Closes this activity when tapped; the listener is set in initView.
     */
    private ImageView backButton;

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * These four arrays line up by tab position. The initView loop runs over titleIds.length and
     * indexes both icon arrays with the same i, so a shorter icon array throws. The page count
     * comes from fragments alone.
     */
    private Fragment[] fragments = {new RecentCallFragment(), new ContactsFragment(), new CallSetFragment()};
    private int[] titleIds = {R.string.recent_call, R.string.contacts, R.string.call_set};
    private int[] iconIds = {R.drawable.recent, R.drawable.contacts, R.drawable.call_set};
    private int[] selectedIconIds = {R.drawable.recent_selected, R.drawable.contacts_selected, R.drawable.call_set_selected};

    /**
     * Only page selection is handled: it moves the tab strip to the page that was swiped to.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            getTabLayout(MainPhoneActivity.this).setCurrentTab(position);
        }
    };

    public static ViewPager getViewPager(MainPhoneActivity activity) {
        return activity.viewPager;
    }

    public static CommonTabLayout getTabLayout(MainPhoneActivity activity) {
        return activity.tabLayout;
    }

    /**
     * Needs the views that onCreate looks up. Builds the tab entries first, then gives the pager
     * an adapter over the shared fragment instances.
     */
    private void initView() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置标签。
        for (int i = 0; i < titleIds.length; i++) {
            // TabEntity takes the selected icon before the unselected one, so selectedIconIds
            // comes before iconIds here.
            tabEntities.add(new TabEntity(titleIds[i], selectedIconIds[i], iconIds[i]));
        }
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                getViewPager(MainPhoneActivity.this).setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // 设置ViewPager。
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setting a new adapter sends the pager back to its first page, so the index is read first
        // and restored at the end without a scroll animation. For example, if contacts (1) is
        // showing when the device rotates, the pager returns to page 1.
        int currentItem = viewPager.getCurrentItem();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:

                viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
                break;
        }
        viewPager.setCurrentItem(currentItem, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_phone);

        backButton = findViewById(R.id.ivBack);
        tabLayout = findViewById(com.dc.app.common.dr.R.id.tabLayout);
        viewPager = findViewById(com.dc.app.common.dr.R.id.viewPager);

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener so the pager stops calling back into this destroyed activity.
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Tab strip data for one tab. It is an inner class so that getTabTitle can resolve the title
     * string through the activity each time it is asked.
     */
    public class TabEntity implements CustomTabEntity {

        private int titleId;
        private int selectedIcon;
        private int unselectedIcon;

        public TabEntity(int titleId, int selectedIcon, int unSelectedIcon) {
            this.titleId = titleId;
            this.selectedIcon = selectedIcon;
            this.unselectedIcon = unSelectedIcon;
        }

        @Override
        public int getTabSelectedIcon() {
            return selectedIcon;
        }

        @Override
        public String getTabTitle() {
            return getString(titleId);
        }

        @Override
        public int getTabUnselectedIcon() {
            return unselectedIcon;
        }
    }

    /**
     * Serves the fixed fragment array by position. getItem returns the stored instance rather than
     * building a new one, and a null array gives zero pages.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments;
        
        public TabPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.length : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }
}
