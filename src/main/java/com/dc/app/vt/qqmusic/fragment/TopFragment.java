/*
 * Shows the chart list built from the Player singleton's chart data and starts playback of a
 * chosen chart. refreshData copies rows from Player.getTopData() into topList and skips names
 * containing "MV", and TopMusicAdapter displays them. A click goes through itemClick, which may
 * first check the network. It then marks the row, requests that chart's play list through
 * QPlayAutoJNI, and records the chart index, ID and tab 1 in Player. notifyItem and notifyListView
 * later copy Player's play data back into the chosen row, and setUserVisibleHint either refreshes
 * from cached chart data or shows loading and requests the RANK list.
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
import com.dc.app.vt.qqmusic.adapter.TopMusicAdapter;
import com.dc.app.vt.qqmusic.bean.Top;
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
 * 排行榜
 */
public class TopFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Set on the first visible call of setUserVisibleHint, so onViewCreated skips its own refresh
     * once the visibility path has already loaded the list.
     */
    private boolean isLoaded = false;
    /**
     * Rows shown by the adapter; refreshData clears and refills this same list instance, so the
     * adapter only needs notifyDataSetChanged.
     */
    public List<Top> topList = new ArrayList<>();
    public TopMusicAdapter topMusicAdapter;
    /**
     * Only assigned when the host is a QQMusicMainActivity; otherwise it stays null.
     */
    public QQMusicMainActivity activity;

    /**
     * Plays the chart at index, asking first about mobile data while Constant.FIRST_ASK_NETWORK is
     * true. All three play branches do the same work. They mark the row, request that chart's play
     * list, and set topIndex, playId and currentPlayTab = 1 so Player knows the chart tab owns
     * playback.
     */
    public void itemClick(final int index) {
        if (Constant.FIRST_ASK_NETWORK) {
            switch (NetworkUtil.getNetWorkState(getActivity())) {
                case MOBILE:
                    final TimaMsgDialog dialog = new TimaMsgDialog.Builder(getActivity())
                            .setMsg(R.string.mobile_network)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Clearing the flag makes later clicks skip the network check
                                    // and play directly.
                                    Constant.FIRST_ASK_NETWORK = false;
                                    topMusicAdapter.setPlayPosition(index);
                                    topMusicAdapter.notifyDataSetChanged();
                                    QPlayAutoJNI.RequestPlayList(topList.get(index).ID, 0, 20);
                                    Player.getInstance().topIndex = index;
                                    Player.getInstance().playId = topList.get(index).ID;
                                    Player.getInstance().currentPlayTab = 1;
                                }
                            })
                            .create();
                    // The text sizes can only be set after create() builds the views and before
                    // show().
                    dialog.getMsgView().setTextSize(17);
                    dialog.getNegativeView().setTextSize(17);
                    dialog.getPositiveView().setTextSize(17);
                    dialog.show();
                    break;
                // With no network nothing is requested and the selection is left unchanged.
                case NO_NETWORK:
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
                    break;
                case WIFI:
                case OTHER:
                    topMusicAdapter.setPlayPosition(index);
                    topMusicAdapter.notifyDataSetChanged();
                    QPlayAutoJNI.RequestPlayList(topList.get(index).ID, 0, 20);
                    Player.getInstance().topIndex = index;
                    Player.getInstance().playId = topList.get(index).ID;
                    Player.getInstance().currentPlayTab = 1;
                    break;
            }
        } else {
            topMusicAdapter.setPlayPosition(index);
            topMusicAdapter.notifyDataSetChanged();
            QPlayAutoJNI.RequestPlayList(topList.get(index).ID, 0, 20);
            Player.getInstance().topIndex = index;
            Player.getInstance().playId = topList.get(index).ID;
            Player.getInstance().currentPlayTab = 1;
        }
    }

    /**
     * Runs once play data for the chosen chart is available. It resets playIndex to 0, stores the
     * first song on the chosen chart row, starts it, and marks the activity as playing.
     */
    public void notifyItem() {
        if (Player.getInstance().getTopData().size() > 0 && Player.getInstance().getPlayData() != null && Player.getInstance().getPlayData().size() > 0) {
            Player.getInstance().playIndex = 0;
            topList.get(Player.getInstance().topIndex).qPlayAutoSongListItem = Player.getInstance().getPlayData().get(0);
            if (topList.get(Player.getInstance().topIndex).qPlayAutoSongListItem != null) {
                Player.getInstance().playSong(Player.getInstance().getPlayData().get(0), 0);
                activity.setPlay(true);
                topMusicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies the current song into the chosen chart row and highlights that row. For example, with
     * 20 songs, playIndex 19 is copied, while playIndex 20 fails the size check and nothing
     * changes.
     */
    public void notifyListView() {
        if (Player.getInstance().getPlayData() != null && Player.getInstance().getPlayData().size() > Player.getInstance().playIndex) {
            topList.get(Player.getInstance().topIndex).qPlayAutoSongListItem = Player.getInstance().getPlayData().get(Player.getInstance().playIndex);
            topMusicAdapter.setPlayPosition(Player.getInstance().topIndex);
            topMusicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QQMusicMainActivity) {
            activity = (QQMusicMainActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        topMusicAdapter = new TopMusicAdapter(getActivity(), topList);
        // The adapter must exist before refreshData or setUserVisibleHint call
        // notifyDataSetChanged on it.
        listView.setAdapter(topMusicAdapter);
        listView.setOnItemClickListener(this);
        if (!isLoaded && Player.getInstance().getTopData() != null && Player.getInstance().getTopData().size() > 0) {
            refreshData();
            // Scrolls only when the chosen chart lies outside the visible rows, counting the last
            // visible row as outside. For example, with rows 0 to 7 visible, topIndex 9 or 7
            // scrolls and topIndex 3 does not.
            if (listView.getLastVisiblePosition() <= Player.getInstance().topIndex || listView.getFirstVisiblePosition() > Player.getInstance().topIndex) {
                listView.setSelection(Player.getInstance().topIndex);
            }
        }
    }

    /**
     * Rebuilds topList from Player's chart data and switches between the list and the empty text,
     * hiding the loading view in both cases. For example, names "Hits" and "Hits MV" give one row,
     * and a null name is kept.
     */
    public void refreshData() {
        // Stops the loading animation that setUserVisibleHint starts while it waits for chart
        // data.
        cancelAnimation();
        if (topList.size() > 0) {
            topList.clear();
        }
        if (Player.getInstance().getTopData() != null) {
            QPlayAutoSongListItem item;
            for (int i = 0; i < Player.getInstance().getTopData().size(); i++) {
                item = Player.getInstance().getTopData().get(i);
                if (item != null) {
                    Top top = new Top();
                    top.Album = item.Album;
                    top.Artist = item.Artist;
                    top.Duration = item.Duration;
                    top.ID = item.ID;
                    top.Name = item.Name;
                    top.Type = item.Type;
                    if (top.Name == null || !top.Name.contains("MV")) {
                        topList.add(top);
                    }
                }
            }
        }
        if (topList.size() > 0) {
            // Re-applies the playing song to its row only when the chart tab owns playback.
            if (Player.getInstance().currentPlayTab == 1) {
                notifyListView();
            }
            emptyTx.setVisibility(View.GONE);
            loadingRl.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            topMusicAdapter.notifyDataSetChanged();
        } else {
            emptyTx.setVisibility(View.VISIBLE);
            loadingRl.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClick(position);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded() limits this to an attached fragment, since the hint can arrive before the
        // fragment is attached.
        if (isVisibleToUser && isAdded()) {
            isLoaded = true;
            if (Player.getInstance().getTopData() != null && Player.getInstance().getTopData().size() > 0) {
                refreshData();
            } else {
                startAnimation();
                // The chart list is requested under Player's RANK ID while the animation shows
                // loading.
                QPlayAutoJNI.RequestPlayList(Player.getInstance().RANK, 0, 20);
            }
            // Clears the row highlight when playback belongs to another tab.
            if (Player.getInstance().currentPlayTab != 1) {
                topMusicAdapter.setPlayPosition(-1);
            }
            topMusicAdapter.notifyDataSetChanged();
            if (listView.getLastVisiblePosition() <= Player.getInstance().topIndex || listView.getFirstVisiblePosition() > Player.getInstance().topIndex) {
                listView.setSelection(Player.getInstance().topIndex);
            }
        }
    }
}
