/*
 * Supplies a ViewPager with the three fragments and their tab titles. The fragments are made once,
 * with the adapter, and are public fields so the page can call them directly.
 */
package com.dc.app.vt.qqmusic.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dc.app.vt.qqmusic.fragment.LocalFragment;
import com.dc.app.vt.qqmusic.fragment.RadioFragment;
import com.dc.app.vt.qqmusic.fragment.TopFragment;

/**
 * The three tabs of the QQ Music page in Player's numbering: local music 0, charts 1, radio 2.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"本地音乐", "排行榜", "电台"};

    public LocalFragment localFragment = new LocalFragment();
    public TopFragment topFragment = new TopFragment();
    public RadioFragment radioFragment = new RadioFragment();

    public ViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 gives the radio page. The pager only asks for 0 to
        // getCount() - 1, which here is 0 to 2.
        return position == 0 ? localFragment : position == 1 ? topFragment : radioFragment;
    }

    @Override
    public int getCount() {
        // The count comes from the titles, so a new tab needs a title here and a branch in
        // getItem.
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
