/*
 * Feeds a list view with one row per Radio entry. Each row shows the entry's Name as a category
 * label, and only the row at playPosition shows a block with the song name and artist from the
 * entry's nested song item. A null or empty list gives zero rows, and rows are recycled through a
 * ViewHolder stored in each row's tag.
 */
package com.dc.app.vt.qqmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.app.vt.qqmusic.bean.Radio;
import com.dc.lib.main.common.R;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import java.util.List;

public class RadioMusicAdapter extends BaseAdapter {
    private Context context;
    private List<Radio> radioList;

    /**
     * Defaults to -1, which equals no row position, so no row starts highlighted.
     */
    private int playPosition=-1;

    public RadioMusicAdapter(Context context, List<Radio> radioList) {
        this.context=context;
        this.radioList=radioList;
    }

    @Override
    public int getCount() {
        return (radioList!=null&&radioList.size()>0)?radioList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return (radioList!=null&&radioList.size()>0)?radioList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.top_item,null);
            viewHolder=new ViewHolder();
            viewHolder.songNameTx =convertView.findViewById(R.id.songNameTx);
            viewHolder.singerNameTx =(TextView)convertView.findViewById(R.id.singerNameTx);
            viewHolder.cateGoryTx =(TextView)convertView.findViewById(R.id.categoryTx);
            viewHolder.musicRl=convertView.findViewById(R.id.music_info_rl);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // The category label comes from the Radio itself. Song and artist text are filled only
        // when the nested song item is set.
        if (getItem(position)!=null){
            Radio radio=(Radio) getItem(position);
            viewHolder.cateGoryTx.setText(radio.Name);
            QPlayAutoSongListItem qPlayAutoSongListItem=radio.qPlayAutoSongListItem;
            if (qPlayAutoSongListItem!=null){
                viewHolder.songNameTx.setText(qPlayAutoSongListItem.Name);
                viewHolder.singerNameTx.setText(qPlayAutoSongListItem.Artist);
            }
        }
        // Other rows use GONE rather than INVISIBLE, so the song block takes no space there. Both
        // branches reset the style because a recycled row keeps the previous position's settings.
        if (playPosition==position){
            viewHolder.cateGoryTx.setTextColor(context.getResources().getColor(R.color.yellow));
            viewHolder.musicRl.setVisibility(View.VISIBLE);
        }else{
            viewHolder.cateGoryTx.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.musicRl.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only stores the index. Each row picks it up the next time getView runs for it.
     */
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public class ViewHolder{
        public TextView songNameTx, singerNameTx, cateGoryTx;
        public RelativeLayout musicRl;

        private ViewHolder() {}
    }
}
