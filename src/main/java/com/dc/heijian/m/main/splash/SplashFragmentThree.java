/*
 * Third splash page, with the same flag pattern as the other pages: isPrepared is true between
 * onCreateView and onDestroyView, and isVisible follows the user-visible hint. Unlike the first
 * page, onCreateView calls startAnim at once instead of after a delay. startAnim and stopAnim only
 * log and check the flags.
 */
package com.dc.heijian.m.main.splash;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dc.heijian.m.main.R;

public class SplashFragmentThree extends Fragment {
    private static final String TAG = "SplashFragmentThree";
    private Context activity;

    private boolean isPrepared;
    private boolean isVisible;


    //停止动画
    private void stopAnim(){
        if(!isPrepared){
            return;
        }
    }

    //开始动画
    private void startAnim(){
        Log.d(TAG,"startAnim isPrepared:" + isPrepared +" isVisible:" + isVisible);
        // Returns unless the view exists and isVisible is false; called from
        // setUserVisibleHint(true), isVisible was just set true, so it returns here.
        if(!isPrepared || isVisible){
            return;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_splash_three,container,false);
        Log.d(TAG,"onCreateView");
        // Set before the immediate startAnim so its guard can pass.
        isPrepared=true;
        startAnim();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,"onDestroyView");
        // Cleared so any startAnim or stopAnim after the view is gone returns at its guard.
        isPrepared = false;
        isVisible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG,"setUserVisibleHint isVisibleToUser:" + isVisibleToUser + " getUserVisibleHint:" +getUserVisibleHint());
        // After super stores the hint, this equals isVisibleToUser.
        if(getUserVisibleHint()){
            isVisible=true;
            startAnim();
        }else{
            isVisible=false;
            stopAnim();
        }
    }
}
