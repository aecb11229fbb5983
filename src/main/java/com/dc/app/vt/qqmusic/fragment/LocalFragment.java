/*
 * Shows the local songs from the Player singleton as a paged list and plays the tapped one. Pages
 * are requested through QPlayAutoJNI.RequestPlayList with Player.localPageIndex, either when
 * scrolling stops on the footer or when its load-more button is tapped. refreshData rebuilds the
 * rows from Player.getLocalData() and sets haveNotMore by comparing the row count with
 * Player.localCount, which stops further paging. Playback started here marks the local tab as the
 * source (currentPlayTab 0), which notifyListView checks before highlighting the playing row.
 */
package com.dc.app.vt.qqmusic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dc.app.vt.qqmusic.QQMusicMainActivity;
import com.dc.app.vt.qqmusic.adapter.LocalMusicAdapter;
import com.dc.app.vt.qqmusic.player.Player;
import com.dc.app.vt.qqmusic.util.LogUtil;
import com.dc.lib.main.common.R;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐
 */
public class LocalFragment extends BaseFragment implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener, View.OnClickListener{
    public QQMusicMainActivity activity;
    private final String TAG = "PlayerServiceTag";
    private final String CLASS_TAG = LocalFragment.class.getSimpleName()+"Tag";
    private LocalMusicAdapter localMusicAdapter;
    /**
     * Cleared and refilled in place by refreshData, never reassigned.
     */
    private List<QPlayAutoSongListItem> musicInfoList = new ArrayList<QPlayAutoSongListItem>();//音乐列表
    private TextView noMoreTx;
    private Button moreBtn;
    /**
     * Set once the tab has been shown; a later onViewCreated then renders existing data instead of
     * requesting it.
     */
    private boolean isLoaded = false;
    public boolean haveNotMore = false;//是否没有更多
    private RelativeLayout footerLoadingRl;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QQMusicMainActivity) {
            activity = (QQMusicMainActivity) context;
        }
    }

    /**
     * listView is found by the base initView first, so the footer can be added; it starts with
     * only the load-more button visible.
     */
    @Override
    public void initView(View view) {
        super.initView(view);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.load_more_footer, null);
        listView.addFooterView(footer);
        footerLoadingRl = footer.findViewById(R.id.loading_rl);
        moreBtn = footer.findViewById(R.id.load_more_btn);
        noMoreTx = footer.findViewById(R.id.no_more_tv);
        footerLoadingRl.setVisibility(View.GONE);
        moreBtn.setVisibility(View.VISIBLE);
        noMoreTx.setVisibility(View.GONE);
        moreBtn.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music, container, false);//加载布局
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(CLASS_TAG,"onViewCreated");
        initView(view);
        localMusicAdapter = new LocalMusicAdapter(getActivity(), musicInfoList);
        listView.setAdapter(localMusicAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // A first page, at the current localPageIndex, is requested only when the tab was never
        // shown and Player holds no local songs.
        if (!isLoaded && ((Player.getInstance().getLocalData() == null) || Player.getInstance().getLocalData().size() == 0)){
            startAnimation();
            QPlayAutoJNI.RequestPlayList("LOCAL_MUSIC", Player.getInstance().localPageIndex, 20);//获取本地音乐
        }else{
            refreshData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the song count hit the footer row, so those taps are ignored; with
        // 20 songs the footer is position 20.
        if (position >= musicInfoList.size()){
            return;
        }
        // Player gets the whole loaded list, so playback moves within it.
        Player.getInstance().setPlayData(musicInfoList);
        Player.getInstance().playSong(musicInfoList.get(position), position);
        activity.setPlay(true);
        Player.getInstance().currentPlayTab = 0;
        Player.getInstance().playPageIndex = 0;
        localMusicAdapter.setPlayPosition(position);
        localMusicAdapter.notifyDataSetChanged();
    }

    /**
     * getCount includes the footer, so with 20 songs the count is 21 and this fires only when
     * position 20 is visible after scrolling stops. localPageIndex rises before the request, so
     * the next page is asked for.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        //是否已经拉到到底了
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && absListView.getLastVisiblePosition() == absListView.getCount() - 1
                && !haveNotMore) {
            Player.getInstance().localPageIndex++;
            footerLoadingRl.setVisibility(View.VISIBLE);
            noMoreTx.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
            QPlayAutoJNI.RequestPlayList("LOCAL_MUSIC", Player.getInstance().localPageIndex, 20);//获取本地音乐
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.load_more_btn) {
            if (!haveNotMore){
                // Pre-increment means page 1 is requested when localPageIndex is 0.
                QPlayAutoJNI.RequestPlayList("LOCAL_MUSIC", ++Player.getInstance().localPageIndex, 20);//获取本地音乐
            }
        }
    }

    /**
     * 更新列表选中状态
     */
    public void notifyListView(){
        Log.d(CLASS_TAG,"notifyListView");
        if (localMusicAdapter != null && Player.getInstance().currentPlayTab == 0) {//当前是在本地歌曲
            localMusicAdapter.setPlayPosition(Player.getInstance().playIndex);
            localMusicAdapter.notifyDataSetChanged();
            // Scrolls when the playing row is at or below the last visible row or above the first:
            // with rows 3 to 10 visible, playIndex 10 or 2 scrolls, 5 does not.
            if (listView.getLastVisiblePosition() <= Player.getInstance().playIndex || listView.getFirstVisiblePosition() > Player.getInstance().playIndex) {
                listView.setSelection(Player.getInstance().playIndex);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //fragment可见，并且当前fragment被add过
        if (isVisibleToUser && isAdded()) {
            isLoaded = true;
            if ((Player.getInstance().getLocalData() != null) && Player.getInstance().getLocalData().size() > 0){
                refreshData();
            }else{
                startAnimation();
                QPlayAutoJNI.RequestPlayList("LOCAL_MUSIC", 0, 20);//获取本地音乐
            }
            if (Player.getInstance().currentPlayTab != 0){
                localMusicAdapter.setPlayPosition(-1);
            }
            localMusicAdapter.notifyDataSetChanged();
        }
        Log.d(CLASS_TAG,"setUserVisibleHint:"+isVisibleToUser);
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        Log.d(CLASS_TAG,"refreshData");
        cancelAnimation();
        // The footer views exist only after initView, so an early call just stops the spinner.
        if (noMoreTx == null){
            return;
        }
        // When getLocalData is null or empty, the previous list contents stay.
        if (Player.getInstance().getLocalData() != null && Player.getInstance().getLocalData().size() > 0) {
            musicInfoList.clear();
            musicInfoList.addAll(Player.getInstance().getLocalData());
            if (Player.getInstance().currentPlayTab == 0){
                notifyListView();
            }
            LogUtil.log(TAG, "activity.localData:" + musicInfoList.size());
            // With 40 rows and localCount 55 the button stays; with 55 of 55 the no-more text
            // shows and haveNotMore blocks paging.
            if (musicInfoList.size() < Player.getInstance().localCount) {
                LogUtil.log(TAG, "have more");
                haveNotMore = false;
                noMoreTx.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                footerLoadingRl.setVisibility(View.GONE);
            } else {
                LogUtil.log(TAG, "no more");
                haveNotMore = true;
                noMoreTx.setVisibility(View.VISIBLE);
                moreBtn.setVisibility(View.GONE);
                footerLoadingRl.setVisibility(View.GONE);
            }
        }
        // The loading view is hidden in both branches; an empty list shows the empty text instead
        // of the list.
        if (musicInfoList.size() > 0){
            emptyTx.setVisibility(View.GONE);
            loadingRl.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            localMusicAdapter.notifyDataSetChanged();
        }else{
            emptyTx.setVisibility(View.VISIBLE);
            loadingRl.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }


}
