/*
 * Sizes a filler view so that it, the interaction group and a caller-supplied view together fill
 * the scroll view's height, and only then reveals the interaction group. The group starts
 * invisible. setOnGlobalLayoutListener hooks a layout listener onto the given view. Each layout
 * pass recomputes matchHeight and restarts a delayed handler message. Once layout has been quiet
 * for the delay, the handler unhooks the listener, applies the height if it is positive and shows
 * the group. The listener and handler are built in an instance initializer, so they exist before
 * the constructor body runs.
 */
package com.dc.app.main.sns2.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.dc.heijian.m.main.R;

/**
 * 交互区域高度适配
 */
public class InteractExpandTool {

    public  int matchHeight;
    private Handler handler;
    public  ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private View matchView;
    private NestedScrollView scrollView;

    public InteractExpandTool(Context mContext, View rootView) {

        matchView = rootView.findViewById(R.id.matchView);
        scrollView = rootView.findViewById(im.ene.toro.R.id.scrollView);
        interactGroup = rootView.findViewById(R.id.interactGroup);
        interactGroup.setVisibility(View.INVISIBLE);

    }

    public View interactGroup;

    private View globalListenerView;
    private int  globalListenerDelay;

    /**
     * Must be called after construction. The given view's height is subtracted from the scroll
     * view's height, and its tree observer carries the listener; the delay is in milliseconds.
     */
    public  void setOnGlobalLayoutListener(View globalListnerView, int globalListnerDelay) {
        this.globalListenerView = globalListnerView;
        this.globalListenerDelay = globalListnerDelay;
        globalListnerView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private final String tag = "InteractExpandTool";
    private final int messageWhat = 1 ;
    {
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == messageWhat) {
                    // Unhooking first keeps later layouts from restarting the cycle, including the
                    // one caused by setLayoutParams below.
                    globalListenerView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    Log.d(tag, " handlerWhatDelay matchHeight " + matchHeight);
                    if (matchHeight > 0 ) {
                        // LinearLayout.LayoutParams assumes matchView sits directly in a
                        // LinearLayout.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, matchHeight);
                        matchView.setLayoutParams(layoutParams);
                    }
                    interactGroup.setVisibility(View.VISIBLE);
                }
            }
        };






        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = globalListenerView.getHeight();
                int scrollViewHeight = scrollView.getHeight();

                // Example: scroll view 1600, group 300 and listener view 1000 give 300; if the
                // parts exceed the scroll view, the result is zero or negative and the filler is
                // left as is.
                matchHeight = scrollViewHeight - interactGroup.getHeight() - height;

                // Debounce: each layout pass cancels the pending message, so the handler fires
                // only after a full delay with no new layout.
                handler.removeMessages(messageWhat);
                handler.sendEmptyMessageDelayed(messageWhat, globalListenerDelay);
                Log.d(tag, " height " + height + "  scrollViewHeight  " + scrollViewHeight + "  interactGroup " + interactGroup.getHeight() + "  matchHeight  " + matchHeight);
            }
        };



    }

}
