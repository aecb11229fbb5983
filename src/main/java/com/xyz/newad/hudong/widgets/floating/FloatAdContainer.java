/*
 * Collects the title and icon first; setView() then writes them into the inflated view, so the
 * setters must run before it. getOffset, scheduleAnimation and startAnimation make up the
 * slide-in. The offset is the view's width, and the host gets its layout pass before the check
 * task runs. When the animation ends, it tells the controller that the ad is shown. The static
 * accessors expose the controller and the activity's content view as the parent.
 */
package com.xyz.newad.hudong.widgets.floating;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ad.floating.FloatingRatioCheckTask;

import com.dc.heijian.m.main.R;
import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.widgets.Creatives;

/**
 * Holds a floating ad on its activity: the title and icon to show, the view (adView, added to the
 * activity's content at its lower right) and its controller.
 */
public final class FloatAdContainer {
    /**
     * Null until setView; getOffset and display read it, so both need setView to have run.
     */
    public View adView;
    private final Activity activity;
    private FloatAdController controller;
    private AdBean adBean;
    private String title;
    private String icon;

    public FloatAdContainer(Activity activity, FloatAdController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public AdBean getAdBean() {
        return adBean;
    }

    void setAdBean(AdBean adBean) {
        this.adBean = adBean;
    }

    /** How far the view slides in from the right edge: its width (measured when not laid out yet). */
    public int getOffset() {
        // A width of zero means the view has not been laid out yet. Measuring it unconstrained
        // gives its natural width, for example 180 px, which is then used as the slide distance.
        if (adView.getWidth() == 0) {
            adView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return adView.getMeasuredWidth();
        }
        return adView.getWidth();
    }

    public void clear() {
        title = null;
        icon = null;
        adBean = null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** Takes the view to show and fills it. */
    public void setView(View view) {
        adView = view;
        ((TextView) view.findViewById(R.id.ad_title)).setText(title);
        Creatives.loadImage((ImageView) view.findViewById(R.id.ad_icon), icon);
    }

    /** Runs the ratio check once the host view has been laid out. */
    public void scheduleAnimation(float offset, View view, View hostView) {
        // post runs the task after the host's pending layout, so the sizes read there are the
        // laid-out ones.
        hostView.post(new FloatingRatioCheckTask(this, offset, view, hostView));
    }

    /** Slides the view in from offset right of its place; then it is shown. */
    public static void startAnimation(final FloatAdContainer container, float offset, View adView, View hostView) {
        adView.setTranslationX(offset);
        adView.setVisibility(View.VISIBLE);
        // A 300 ms slide to its resting place. The controller is told the ad is shown only on
        // arrival, so the show event follows the animation.
        adView.animate().translationX(0).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // setController can replace or null the controller, so the field is read when the
                // animation ends rather than captured at start.
                if (container.controller != null) {
                    container.controller.shown();
                }
            }
        });
    }

    public static FloatAdController getController(FloatAdContainer container) {
        return container.controller;
    }

    public static void setController(FloatAdContainer container, FloatAdController controller) {
        container.controller = controller;
    }

    public static ViewGroup getParent(FloatAdContainer container) {
        return container.activity.findViewById(android.R.id.content);
    }
}
