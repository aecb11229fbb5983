/*
 * First splash page, driven by two flags: isPrepared is true between onCreateView and
 * onDestroyView, and isVisible mirrors the user-visible hint. startAnim and stopAnim read these
 * flags to decide whether to go on past their guards. onCreateView does not call startAnim
 * directly but posts it 500 ms later through the static startAnimDelayed, so the guard sees
 * whatever flags hold at that moment.
 */
package com.dc.heijian.m.main.splash;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dc.heijian.m.main.R;

public class SplashFragmentOne extends Fragment {
    private static final String TAG="SplashFragmentOne";
    private Context activity;

    private boolean isPrepared;
    private boolean isVisible;

    /**
     * Static entry used by the posted Runnable; it simply runs startAnim on the given instance.
     */
    public static void startAnimDelayed(SplashFragmentOne fragmentOne){
        fragmentOne.startAnim();
    }

    //停止动画
    private void stopAnim(){
        if(!isPrepared){
            return;
        }
    }

    //开始动画
    private void startAnim(){
        Log.d(TAG,"startAnim isPrepared:" + isPrepared +" isVisible:" + isVisible);
        // Example: setUserVisibleHint(true) sets isVisible to true before calling here, so that
        // call returns at this guard, as does any call after onDestroyView.
        if(!isPrepared || isVisible){
            return;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the host activity as a Context from creation onwards.
        this.activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_splash_one,container,false);
        Log.d(TAG,"onCreateView");
        // Set before the delayed post so the startAnim guard can pass when it runs.
        isPrepared=true;

        // The Handler uses the calling thread's looper, here the main thread; if the view is
        // destroyed within the 500 ms, isPrepared is false by then and startAnim returns early.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashFragmentOne.startAnimDelayed(SplashFragmentOne.this);
            }
        }, 500);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,"onDestroyView");
        // Both flags reset so a delayed or later startAnim for a destroyed view stops at its
        // guard.
        isPrepared = false;
        isVisible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG,"setUserVisibleHint isVisibleToUser:" + isVisibleToUser + " getUserVisibleHint:" +getUserVisibleHint());
        // Reads the hint back after super has stored it, which equals isVisibleToUser.
        if(getUserVisibleHint()){
            isVisible=true;
            startAnim();
        }else{
            isVisible=false;
            stopAnim();
        }
    }
}
