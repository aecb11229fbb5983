/*
 * Holds one native-notification ad on its activity: the content to show, the view to fill, the
 * controller, and the ratio used to decide whether it slides in. setView fills the view from the
 * stored title, icon and image. getOffset gives the distance the view travels, and startAnimation
 * slides it in and calls the controller's shown once it arrives. The view's parent is always the
 * activity's content view.
 */
package com.xyz.newad.hudong.widgets.faking;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.heijian.m.main.R;
import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.widgets.Creatives;

/**
 * Holds a native-notification ad on its activity: the title, icon and image to show, the view
 * (adView, added to the activity's content), its controller, and the chance in percent that it
 * slides in (ratioCheckNum, or AdConstants.RATIO_NOT_SET).
 */
public final class FakeAdContainer {
    /**
     * Null until setView; display adds it to the parent view, and getOffset and the animation act
     * on it.
     */
    public View adView;
    /**
     * clear resets it to false; it is not set anywhere in this class.
     */
    public boolean ready;
    private final Activity activity;
    private FakeAdController controller;
    /**
     * Fixed at construction from the config's ratio.
     */
    private final int ratioCheckNum;
    private AdBean adBean;
    private String title;
    private String icon;
    private String image;

    public FakeAdContainer(Activity activity, FakeAdController controller, int ratioCheckNum) {
        this.activity = activity;
        this.controller = controller;
        this.ratioCheckNum = ratioCheckNum;
    }

    public int getRatioCheckNum() {
        return ratioCheckNum;
    }

    public AdBean getAdBean() {
        return adBean;
    }

    void setAdBean(AdBean adBean) {
        this.adBean = adBean;
    }

    /** How far the view slides in: its height (measured when not laid out yet) and top margin. */
    public int getOffset() {
        // Before layout the height is 0, so the view is measured at most as wide as the parent,
        // with no limit on height.
        int height = adView.getHeight();
        if (height == 0) {
            // Math.max keeps the width at least 1 while the parent has not been laid out yet.
            // Example: a measured height of 180 with a top margin of 24 gives an offset of 204.
            adView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(getParent(this).getWidth(), 1), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = adView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = adView.getLayoutParams();
        // Margins are only counted when the view's layout params support them; otherwise the
        // offset is the height alone.
        return height + (lp instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) lp).topMargin : 0);
    }

    public void clear() {
        // Only the content and ready flag are reset; adView and the controller stay as they are.
        title = null;
        icon = null;
        image = null;
        adBean = null;
        ready = false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** Takes the view to show and fills it. */
    public void setView(View view) {
        adView = view;
        ((TextView) view.findViewById(R.id.ad_title)).setText(title);
        // A null or empty icon URL leaves the icon view empty, since loadImage returns early.
        Creatives.loadImage((ImageView) view.findViewById(R.id.ad_icon), icon);
        ImageView imageView = view.findViewById(R.id.ad_image);
        // Without an image URL the image view is hidden, so it takes no space in the layout.
        imageView.setVisibility(image == null ? View.GONE : View.VISIBLE);
        Creatives.loadImage(imageView, image);
    }

    /** Slides the view in from offset above its place; then it is shown. */
    public static void startAnimation(final FakeAdContainer container, float offset, View adView, View hostView) {
        // The view starts offset pixels above its place and becomes visible there, so it slides
        // down into place over 300 ms.
        adView.setTranslationY(-offset);
        adView.setVisibility(View.VISIBLE);
        adView.animate().translationY(0).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The controller can be cleared by setController(null); then the slide ends
                // without a shown event.
                if (container.controller != null) {
                    container.controller.shown();
                }
            }
        });
    }

    public static FakeAdController getController(FakeAdContainer container) {
        return container.controller;
    }

    public static void setController(FakeAdContainer container, FakeAdController controller) {
        container.controller = controller;
    }

    public static ViewGroup getParent(FakeAdContainer container) {
        // The parent is looked up on every call rather than kept.
        return container.activity.findViewById(android.R.id.content);
    }
}
