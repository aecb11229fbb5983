/*
 * Banner carousel that loads its own data: when built it inflates its layout, hides itself and
 * asks for the banner list, and it shows the pager only once a non-empty list arrives. With more
 * than one banner, the list gets a copy of the last item in front and a copy of the first at the
 * end. Paging past either edge lands on a copy, and the page listener then jumps without animation
 * to the matching real page. Dots stand for the real pages, and a runnable posted to a handler
 * moves the pager every five seconds, pausing while the user drags.
 */
package com.dc.app.main.dc;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dc.app.main.sns2.response.Forum1DataBean;
import com.dc.app.main.sns2.response.ForumAdType;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.api.response.DcBannerResponse;
import com.dc.heijian.m.main.app.main.utils.BannerManagerDc;
import com.dc.heijian.util.TimaUriKit;

import java.util.ArrayList;
import java.util.List;

public class TopBannerView extends LinearLayout {
     /**
      * Set in initViews from getContext, and read by the adapter's constructor, Glide, dot
      * inflation and link opening.
      */
     public Context context;
     public class BannerPagerAdapter extends PagerAdapter {
          public List<DcBannerResponse.DataDTO> banners = new ArrayList<>();
        public LayoutInflater inflater ;
        public BannerPagerAdapter(){
            inflater = LayoutInflater.from(context);
        }
        /**
         * Appends instead of replacing, so the caller has to clear first; loadBanners does.
         */
        synchronized public void addBanners(List<DcBannerResponse.DataDTO> bannerResponses) {
            banners.addAll(bannerResponses);
            notifyDataSetChanged();
        }

        synchronized public void clearBanners() {
            this.banners.clear();
            notifyDataSetChanged();
        }

        /**
         * Pages are never removed from the container here; loadBanners also sets the offscreen
         * limit to the list size, so the pager keeps every page built.
         */
        @Override
        synchronized public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }

        @Override
        synchronized public int getCount() {
            return banners.size();
        }

        @Override
        synchronized  public @NonNull Object instantiateItem(@NonNull ViewGroup container, int position) {
            /** 【初始化子页面】 **/

            View bView = inflater.inflate(R.layout.banner_item, container, false);
            // position indexes the padded list, so with several banners page 0 holds the copy of
            // the last banner.
            final DcBannerResponse.DataDTO banner = banners.get(position);
            TextView bannerTxt = bView.findViewById(R.id.banner_txt);
            bannerTxt.setText(banner.getTitle());
            ImageView bannerImg = bView.findViewById(R.id.banner_img);
            Glide.with(context).load(banner.getBannerUrl()).diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(com.dc.app.common.dr.R.drawable.default_pic_4g).into(bannerImg);
            // The listener captures this page's banner, so a copy page opens the same link as the
            // real page it copies.
            bannerImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBannerClick(banner);
                }
            });

            // 将加载的孩子页面加入页卡组
            container.addView(bView);
            return  bView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }
    private LinearLayout dotContainer;
    private View mainBannerView;
    private ViewPager viewPager;
    private BannerPagerAdapter adapter;
    private View defaultView;
    private final String logTag = "TopBannerTool";
    private Handler handler;

    public TopBannerView(Context context) {
        super(context);
        initViews();
    }

    public TopBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TopBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }
    private void hideDots() {
        dotContainer.removeAllViews();
        dotContainer.setVisibility(View.GONE);
    }

    private void setDotSelected(int index) {
        int count = dotContainer.getChildCount();
        // Indexes at or above the dot count are ignored; otherwise every dot is redrawn, and only
        // the one at index is shown as selected.
        if(index>=count) return;
        for (int i = 0; i < count; i++) {
            ImageView dotIv = (ImageView) dotContainer.getChildAt(i);
            dotIv.setImageResource(index == i ? R.drawable.banner_dot_selected : R.drawable.banner_dot_normal);
        }
    }

    private void buildDots() {
        // Takes away the two padding copies: three banners give a padded count of 5 and so 3 dots,
        // while a single banner gives -1 and the dots stay hidden.
        int count = adapter.getCount() - 2;
        if (count > 1) {
            LayoutInflater inflater = LayoutInflater.from(context);
            dotContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                dotContainer.addView(inflater.inflate(R.layout.banner_dot_item, dotContainer, false));
            }
            dotContainer.setVisibility(View.VISIBLE);

            // Starts on item 1, the first real banner, and not on the tail copy at 0.
            viewPager.setCurrentItem(1, false);
        } else {
            dotContainer.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        handler = new Handler();
        // Has to come before the adapter is created, because its constructor builds its inflater
        // from this field.
        context = getContext();
        LayoutInflater.from(context).inflate(R.layout.sns2_forum_item_banner, this);
        mainBannerView = findViewById(R.id.main_top_banner);
        viewPager = findViewById(R.id.banner_view_pager);
        dotContainer = findViewById(R.id.banner_dot);
        defaultView = findViewById(R.id.banner_default);
        adapter = new BannerPagerAdapter();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Real page to jump to once scrolling stops, or -1 when the selected page is not a
            // copy.
            public int pendingPosition = -1;
            public boolean wasDragging = false;

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        wasDragging = true;
                        stopAutoBanner();
                        break;

                    // On idle, a pending position means the pager stopped on a copy; the jump
                    // without animation selects the real page, and that selection sets
                    // pendingPosition back to -1.
                    case ViewPager.SCROLL_STATE_IDLE:
                        // 滑动结束，即切换完毕或者加载完毕
                        if (pendingPosition != -1) {
                            // 从首尾的补充页跳到对应的真实页
                            viewPager.setCurrentItem(pendingPosition, false);
                        }

                        // Only a drag this listener saw restarts auto-scroll here; otherwise the
                        // runnable schedules its own next step.
                        if (wasDragging) {
                            wasDragging = false;
                            startAutoBanner();
                        }
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                pendingPosition = -1;

                // 在首页和尾页做处理
                int count = adapter.getCount();
                // Example with A,B,C padded to C,A,B,C,A (count 5): landing on 0 maps to 3, the
                // real C, and landing on 4 maps to 1, the real A; both set pendingPosition, and
                // the dot index is position minus 1, so 2 or 0.
                if (position == 0) {
                    position = count - 2;
                    pendingPosition = position;
                } else if (position == count - 1) {
                    position = 1;
                    pendingPosition = position;
                }

                // 更新点
                setDotSelected(position - 1);
            }
        });
        viewPager.setAdapter(adapter);

        //设置默认处理
        defaultView.setVisibility(View.VISIBLE);
        // Until a load succeeds, the whole view stays GONE and the default placeholder shows.
        hideDots();
        viewPager.setVisibility(GONE);
        setVisibility(View.GONE);

        // 【获取banner】
        loadBanners();

    }
    private void loadBanners() {
        // Both callbacks post to the handler made in initViews, so view changes run on the thread
        // that built the view, whatever thread the loader answers on.
        BannerManagerDc.getInstance().getBannerList(new BannerManagerDc.BannerResponseListener() {
            @Override
            public void onFailure(String app_code, String res_code) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setVisibility(GONE);
                        defaultView.setVisibility(View.VISIBLE);
                        setVisibility(GONE);
                        hideDots();
                        stopAutoBanner();
                    }
                });
            }

            @Override
            public void onSuccess(final List<DcBannerResponse.DataDTO> banners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list is treated as a failure and hides the carousel.
                        if (banners != null && banners.size() > 0) {
                            adapter.clearBanners();
                            if (banners.size() > 1) {
                                // 【处理头尾】
                                DcBannerResponse.DataDTO headBanner = banners.get(0);
                                DcBannerResponse.DataDTO tailBanner = banners.get(banners.size() - 1);
                                //循环去加载,需要增加头尾的逻辑
                                banners.add(0, tailBanner);
                                banners.add(banners.size(), headBanner);
                            }

                            adapter.addBanners(banners);
                            defaultView.setVisibility(GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            setVisibility(VISIBLE);
                            viewPager.setOffscreenPageLimit(banners.size());
                            // Dots are built after the pages are added, because buildDots reads
                            // the adapter count and moves the current item.
                            buildDots();
                            startAutoBanner();
                        }else {
                            onFailure("","");
                        }
                    }
                });
            }
        });

    }

    private void onBannerClick(DcBannerResponse.DataDTO banner) {

        Log.d(logTag, "onBannerClick：" + banner.getUrl());
        // Starts as true and a skip type of 0 clears it; openLinkOnlyHttp receives the negated
        // value.
        boolean openInside = true;
        if (!TextUtils.isEmpty(banner.getUrl())) {
            String link = banner.getUrl().trim();
            if(banner.getSkipType()==0){
                openInside = false;
            }
            // Links that TimaUriKit.isHTTP rejects are dropped without a log entry.
            if(TimaUriKit.isHTTP(link)){
                TimaUriKit.openLinkOnlyHttp(context,link,!openInside);
            }
        } else {
            Log.d(logTag, "Link is null");
        }

    }

    /**
     * Reloads only when no banner has been loaded yet, so a view that already has banners is left
     * alone.
     */
    public void bindBanner() {
        if (adapter.banners.size() < 1) {
            loadBanners();
        }
    }

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        synchronized public void run() {
            // 【使用循环取页】
            int count = adapter.getCount();
            int current = viewPager.getCurrentItem() + 1;
            // Wraps past the end: in the padded list of 5, moving on from 4 gives 5, which becomes
            // 0, the tail copy, and the listener then sends the pager on to the real page.
            if (current >= count) {
                current = 0;
            }

            try {
                viewPager.setCurrentItem(current);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 【递归执行】 5秒进行一次调用
            startAutoBanner();
        }
    };

    synchronized public void startAutoBanner() {
        // Removing first keeps at most one step waiting, so repeated calls do not stack timers.
        handler.removeCallbacks(autoScrollRunnable);

        int count = adapter.getCount();
        // An empty adapter or a lone banner (count 0 or 1) gets no auto-scroll.
        if (count > 1) {
            handler.postDelayed(autoScrollRunnable, 5000);
        }
    }

    public void stopAutoBanner() {
        handler.removeCallbacks(autoScrollRunnable);
    }
    /**
     * Factory for a list item marked with the banner ad type; this method sets no other field.
     */
    public static Forum1DataBean instanceBannerItem(){
        Forum1DataBean bannerItem = new Forum1DataBean();
        bannerItem.setForumAdType(ForumAdType.banner);
       return  bannerItem;
    }

}
