/*
 * Turns several fragment lifecycle signals into one visibility state and reports only its changes:
 * onResume, onPause, onHiddenChanged and setUserVisibleHint each call updateVisible, which
 * recomputes the state and fires onVisible or onInvisible when it differs.
 */
package com.dc.app.common.dr.medialist.fragments;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the pages hosted in tabs or pagers. mContext is set on attach, clicks of views given
 * this fragment as listener reach onClick, and onVisible/onInvisible report when the page comes
 * into or goes out of sight: resumed, not hidden and, inside a pager, the current page.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;

    /**
     * The last state reported to subclasses. It starts false, so the first check that finds the
     * page shown fires onVisible.
     */
    private boolean visible;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The page came into sight.
     */
    public void onVisible() {
    }

    /**
     * The page went out of sight.
     */
    public void onInvisible() {
    }

    private void updateVisible() {
        // All three must hold. For example, a resumed page that is not hidden but whose hint is
        // false stays out of sight until setUserVisibleHint(true) makes the result true and fires
        // onVisible once.
        boolean nowVisible = isResumed() && !isHidden() && getUserVisibleHint();
        if (nowVisible != visible) {
            visible = nowVisible;
            if (visible) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }
}
