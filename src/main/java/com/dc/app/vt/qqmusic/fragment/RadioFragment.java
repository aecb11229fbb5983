/*
 * Shows the online radio stations and starts one when it is tapped. The station list is requested
 * with RequestPlayList("ONLINE_RADIO") when the tab is shown without cached data, and refreshData
 * copies each non-null item of Player's radio data into a Radio row. A tap requests the station's
 * songs by its ID and records radioIndex, playId and currentPlayTab 2 on the Player singleton;
 * notifyItem plays the first song of Player's play data, and notifyListView writes the current
 * song onto the station row. The first tap on a mobile network waits for a confirmation dialog,
 * governed by Constant.FIRST_ASK_NETWORK.
 */
package com.dc.app.vt.qqmusic.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.dc.app.vt.qqmusic.QQMusicMainActivity;
import com.dc.app.vt.qqmusic.adapter.RadioMusicAdapter;
import com.dc.app.vt.qqmusic.bean.Radio;
import com.dc.app.vt.qqmusic.constant.Constant;
import com.dc.app.vt.qqmusic.player.Player;
import com.dc.app.vt.qqmusic.util.NetworkUtil;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.main.common.R;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 电台
 */
public class RadioFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Set in onAttach only for a QQMusicMainActivity host; notifyItem calls setPlay(true) on it.
     */
    public QQMusicMainActivity activity;
    public RadioMusicAdapter radioMusicAdapter;
    /**
     * Indexed by Player.radioIndex; holds only the non-null items of Player's radio data.
     */
    public List<Radio> radioList = new ArrayList<Radio>();
    /**
     * Set the first time the tab becomes visible; afterwards onViewCreated no longer renders
     * cached stations itself.
     */
    private boolean isLoaded = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QQMusicMainActivity) {
            activity = (QQMusicMainActivity) context;
        }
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
        initView(view);
        radioMusicAdapter = new RadioMusicAdapter(getActivity(), radioList);
        listView.setAdapter(radioMusicAdapter);
        listView.setOnItemClickListener(this);
        // No request is sent here; without cached stations the list stays as it is until
        // setUserVisibleHint fetches them. With cached stations they are shown and the list
        // scrolls so that radioIndex is in view.
        if (!isLoaded && ((Player.getInstance().getRadioData() != null) && Player.getInstance().getRadioData().size() > 0)){
            refreshData();
            if(listView.getLastVisiblePosition() <= Player.getInstance().radioIndex || listView.getFirstVisiblePosition() > Player.getInstance().radioIndex){
                listView.setSelection(Player.getInstance().radioIndex);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClick(position);
    }

    /**
     * 通知播放第一个
     */
    public void notifyItem(){
        // Needs non-empty radio and play data. playIndex is reset to 0 and the first play-data
        // song is attached to the station at radioIndex, so radioList must already hold that row.
        if (Player.getInstance().getRadioData().size() > 0 && Player.getInstance().getPlayData() != null && Player.getInstance().getPlayData().size() > 0) {
            Player.getInstance().playIndex = 0;
            radioList.get(Player.getInstance().radioIndex).qPlayAutoSongListItem = Player.getInstance().getPlayData().get(0);
            if (radioList.get(Player.getInstance().radioIndex).qPlayAutoSongListItem != null) {
                Player.getInstance().playSong(Player.getInstance().getPlayData().get(0), 0);
                activity.setPlay(true);
                radioMusicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新列表选中状态
     */
    public void notifyListView(){
        // Guards playIndex against the play data size: with 20 songs, playIndex 19 updates the row
        // and 20 changes nothing. The station at radioIndex gets the playing song and is marked in
        // the adapter.
        if (Player.getInstance().getPlayData() != null && Player.getInstance().getPlayData().size() > Player.getInstance().playIndex) {
            radioList.get(Player.getInstance().radioIndex).qPlayAutoSongListItem = Player.getInstance().getPlayData().get(Player.getInstance().playIndex);
            radioMusicAdapter.setPlayPosition(Player.getInstance().radioIndex);
            radioMusicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        cancelAnimation();
        // The list is rebuilt from scratch each time. Skipping null items means positions can
        // shift: for items a, null, b, station b lands at index 1, not 2.
        if (radioList.size() > 0) {
            radioList.clear();
        }
        if (Player.getInstance().getRadioData() != null){
            for (int i = 0 ; i < Player.getInstance().getRadioData().size();i++){
                QPlayAutoSongListItem songItem = Player.getInstance().getRadioData().get(i);
                if (songItem != null) {
                    Radio radio = new Radio();
                    radio.Album = songItem.Album;
                    radio.Artist = songItem.Artist;
                    radio.Duration = songItem.Duration;
                    radio.ID = songItem.ID;
                    radio.Name = songItem.Name;
                    radio.Type = songItem.Type;
                    radioList.add(radio);
                }
            }
        }
        if (radioList.size() > 0){
            // The playing song is written into the rows only when the radio tab owns playback.
            if (Player.getInstance().currentPlayTab == 2){//当前播放的是电台
                notifyListView();
            }
            emptyTx.setVisibility(View.GONE);
            loadingRl.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            radioMusicAdapter.notifyDataSetChanged();
        }else{
            emptyTx.setVisibility(View.VISIBLE);
            loadingRl.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Cached stations are shown, otherwise page 0 of the station list is requested with the
        // spinner running. A play position of -1 is set while another tab owns playback, then the
        // list scrolls so radioIndex is in view with the same range check as onViewCreated.
        if (isVisibleToUser && isAdded()) {
            isLoaded = true;
            if ((Player.getInstance().getRadioData() != null) && Player.getInstance().getRadioData().size() > 0){
                refreshData();
            }else{
                startAnimation();
                QPlayAutoJNI.RequestPlayList("ONLINE_RADIO", 0, 20);//获取电台列表
            }
            if (Player.getInstance().currentPlayTab != 2){
                radioMusicAdapter.setPlayPosition(-1);
            }
            radioMusicAdapter.notifyDataSetChanged();
            if(listView.getLastVisiblePosition() <= Player.getInstance().radioIndex || listView.getFirstVisiblePosition() > Player.getInstance().radioIndex){
                listView.setSelection(Player.getInstance().radioIndex);
            }
        }

    }

    /**
     * 列表点击事件
     * @param position position
     */
    public void itemClick(final int position){
        // The network check runs only while FIRST_ASK_NETWORK is set. On a mobile network Cancel
        // changes nothing and leaves the flag set, so the next tap asks again; Play clears the
        // flag and starts the station. Wi-Fi and other networks start it at once without clearing
        // the flag, and no network only shows a toast.
        if (Constant.FIRST_ASK_NETWORK) {//第一次点击
            switch (NetworkUtil.getNetWorkState(getActivity())) {
                case MOBILE:
                    TimaMsgDialog dialog = new TimaMsgDialog.Builder(getActivity())
                            .setMsg(R.string.mobile_network)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Constant.FIRST_ASK_NETWORK = false;
                                    // Starting a station marks its row, requests its songs by ID
                                    // and records index, ID and radio tab on Player; nothing plays
                                    // yet, since notifyItem plays the first song of the play data.
                                    radioMusicAdapter.setPlayPosition(position);
                                    radioMusicAdapter.notifyDataSetChanged();
                                    QPlayAutoJNI.RequestPlayList(radioList.get(position).ID, 0, 20);//获取电台歌曲
                                    Player.getInstance().radioIndex = position;
                                    Player.getInstance().playId = radioList.get(position).ID;
                                    Player.getInstance().currentPlayTab = 2;
                                }
                            }).create();
                    // Text sizes are set on the created dialog's views before it is shown.
                    dialog.getMsgView().setTextSize(17);
                    dialog.getNegativeView().setTextSize(17);
                    dialog.getPositiveView().setTextSize(17);

                    dialog.show();
                    break;
                case WIFI:
                case OTHER:
                    radioMusicAdapter.setPlayPosition(position);
                    radioMusicAdapter.notifyDataSetChanged();
                    QPlayAutoJNI.RequestPlayList(radioList.get(position).ID, 0, 20);//获取电台歌曲
                    Player.getInstance().radioIndex = position;
                    Player.getInstance().playId = radioList.get(position).ID;
                    Player.getInstance().currentPlayTab = 2;
                    break;
                case NO_NETWORK:
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
                    break;
            }
        }else{
            // After the flag is cleared, taps start the station directly whatever the network
            // state.
            radioMusicAdapter.setPlayPosition(position);
            radioMusicAdapter.notifyDataSetChanged();
            QPlayAutoJNI.RequestPlayList(radioList.get(position).ID, 0, 20);//获取电台歌曲
            Player.getInstance().radioIndex = position;
            Player.getInstance().playId = radioList.get(position).ID;
            Player.getInstance().currentPlayTab = 2;
        }
    }
}
