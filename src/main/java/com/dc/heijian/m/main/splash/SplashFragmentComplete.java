/*
 * Inflates the last splash page and forwards its two taps to the host context: the enter view
 * calls SplashFragment.SplashCallback.onContinueClick and the protocol view calls
 * WebCallBack.onShowWeb. Each call happens only when the context implements the matching
 * interface, so a host implementing neither ignores both taps.
 */
package com.dc.heijian.m.main.splash;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.SplashFragment;

public class SplashFragmentComplete  extends Fragment {
    /**
     * Implemented by the host context; this fragment only ever calls onShowWeb.
     */
    public interface WebCallBack{
        void onShowWeb();
        void onHideWeb();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_splash_complete, container, false);
        view.findViewById(R.id.tvEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext is null once the fragment is detached, and instanceof is false for
                // null, so a late tap calls nothing.
                Context activity = getContext();
                if (activity instanceof SplashFragment.SplashCallback) {
                    ((SplashFragment.SplashCallback) activity).onContinueClick();
                }
            }
        });
        view.findViewById(R.id.tvProtocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context activity = getContext();
                if (activity instanceof WebCallBack){
                    ((WebCallBack) activity).onShowWeb();
                }
            }
        });
        return view;
    }

}
