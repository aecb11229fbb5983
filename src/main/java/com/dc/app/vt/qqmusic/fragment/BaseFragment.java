/*
 * Base for the music list tabs, holding the loading, list and empty-text views that initView looks
 * up, plus a lazily loaded rotating animation for the loading image. initView must run before
 * startAnimation, which starts the animation on loadingImg.
 */
package com.dc.app.vt.qqmusic.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dc.lib.main.common.R;

public class BaseFragment extends Fragment {
    public RelativeLayout loadingRl;//加载View
    public ListView listView;
    public TextView emptyTx;
    public ImageView loadingImg;
    /**
     * Loaded on the first startAnimation and reused afterwards; cancelAnimation does nothing
     * before then.
     */
    public Animation circle_anim = null;
    public LinearInterpolator interpolator = new LinearInterpolator();

    public void cancelAnimation(){
        if (circle_anim != null) {
            circle_anim.cancel();
        }
    }

    public void initView(View view){
        loadingRl = view.findViewById(R.id.loading_rl);
        listView = view.findViewById(R.id.music_listView);
        emptyTx = view.findViewById(R.id.empty_tx);
        loadingImg = view.findViewById(R.id.loading_img);
    }

    public void startAnimation(){
        if (circle_anim == null) {
            circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.loop_rotate);
        }
        circle_anim.setInterpolator(interpolator);
        loadingImg.startAnimation(circle_anim); // 开始动画
    }
}
