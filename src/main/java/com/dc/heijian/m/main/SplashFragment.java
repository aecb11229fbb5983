/*
 * Shows an onboarding sequence of four child fragments in a ViewPager. A circle indicator tracks
 * the current page, and a transformer fades pages as they move. onCreate fills the static
 * fragments array and onCreateView wraps that array in a FragmentPagerAdapter. Because the adapter
 * uses the child fragment manager, the pages belong to this fragment. SplashCallback is a
 * one-method interface for a continue action.
 */
package com.dc.heijian.m.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dc.heijian.m.main.splash.SplashFragmentComplete;
import com.dc.heijian.m.main.splash.SplashFragmentOne;
import com.dc.heijian.m.main.splash.SplashFragmentThree;
import com.dc.heijian.m.main.splash.SplashFragmentTwo;
import com.dc.heijian.m.main.view.CircleIndicator;

import java.util.Arrays;
import java.util.List;

public class SplashFragment extends Fragment {

    private String TAG = "SplashFragment";

    public interface SplashCallback{

        void onContinueClick();
    }

    /**
     * Static and rebuilt in every onCreate, so a new instance replaces the pages of any earlier
     * one.
     */
    public static Fragment[] fragments;

    /**
     * Position 0 is the centred page, -1 one page to the left and 1 one page to the right. A page
     * at -0.25 gets alpha 0.75 and one at 0.4 gets 0.6, so the two crossfade. Pages past 1 get
     * alpha 0.
     */
    public class PageAlphaTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(@NonNull View view, float position) {
            Log.d(TAG, "transformPage view:" + view + " position:" + position);
            if (position <= 0f && position >= -1f) {
                view.setAlpha(1f + position);
            } else if (position <= 1f) { // a页滑动至b页 ； a页从 0.0 -1 ；b页从1 ~ 0.0
                view.setAlpha(1f - position);
            }else {
                view.setAlpha(0f);
            }
        }
    }

    /**
     * getCount returns 0 for a null list, and getItem indexes the list directly.
     */
    public class SplashPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public SplashPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new Fragment[] {
          new SplashFragmentOne()
          , new SplashFragmentTwo()
          , new SplashFragmentThree()
          , new SplashFragmentComplete()
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_splash, container, false);
        ViewPager viewPager = contentView.findViewById(R.id.view_pager);
        CircleIndicator indicator = contentView.findViewById(R.id.circleIndicator);
        final SplashPagerAdapter pagerAdapter = new SplashPagerAdapter(getChildFragmentManager(), Arrays.asList(fragments));
        final PageAlphaTransformer transformer = new PageAlphaTransformer();
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 is more than the four pages, so every page stays created while swiping.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPageTransformer(false, transformer);
        // Bound after setAdapter, so the indicator gets a pager that already has its pages.
        indicator.setViewPager(viewPager);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
