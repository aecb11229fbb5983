/*
 * Feeds a list view with one row per song item, showing its name and artist and marking the row at
 * playPosition with a highlight colour and an icon. The list is kept by reference, and a null or
 * empty list gives zero rows. getView reuses recycled rows through a ViewHolder kept in each row's
 * tag. setPlayPosition only stores the index, so the highlight moves when rows are drawn again.
 */
package com.dc.app.vt.qqmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.lib.main.common.R;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import java.util.List;

public class LocalMusicAdapter extends BaseAdapter {
    private Context context;
    private List<QPlayAutoSongListItem> musicInfoList;

    /**
     * Index of the highlighted row. Row positions start at 0, so the default of -1 matches none
     * and no row starts highlighted.
     */
    private int playPosition=-1;

    public LocalMusicAdapter(Context context, List<QPlayAutoSongListItem> musicInfoList) {
        this.context=context;
        this.musicInfoList=musicInfoList;
    }

    @Override
    public int getCount() {
        return (musicInfoList!=null&&musicInfoList.size()>0)?musicInfoList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise position must lie in 0..getCount()-1.
        return (musicInfoList!=null&&musicInfoList.size()>0)?musicInfoList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are looked up once and stored in the tag; later reuse then skips findViewById.
        if (convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.music_info_item,null);
            viewHolder=new ViewHolder();
            viewHolder.songNameTx=convertView.findViewById(R.id.songNameTx);
            viewHolder.singerNameTx=(TextView)convertView.findViewById(R.id.singerNameTx);
            viewHolder.musicIconImg=convertView.findViewById(R.id.music_icon_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        if (getItem(position)!=null){
            QPlayAutoSongListItem qPlayAutoSongListItem=(QPlayAutoSongListItem) getItem(position);
            viewHolder.songNameTx.setText(qPlayAutoSongListItem.Name);
            viewHolder.singerNameTx.setText(qPlayAutoSongListItem.Artist);
        }
        // Both branches set colours and icon visibility because a recycled row keeps the style of
        // the position it showed before. With playPosition 2, a row reused for position 5 is reset
        // to white and gray text with an invisible icon.
        if (playPosition==position){
            viewHolder.songNameTx.setTextColor(context.getResources().getColor(R.color.yellow));
            viewHolder.singerNameTx.setTextColor(context.getResources().getColor(R.color.yellow));
            viewHolder.musicIconImg.setVisibility(View.VISIBLE);
        }else{
            viewHolder.songNameTx.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.singerNameTx.setTextColor(context.getResources().getColor(R.color.gray_text));
            viewHolder.musicIconImg.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public class ViewHolder{
        public TextView songNameTx,singerNameTx;
        public ImageView musicIconImg;

        private ViewHolder() {}
    }
}
