/*
 * Callback for taps and long presses on a media item, given the item and its list position.
 */
package com.dc.app.common.dr.medialist.fragments;

import com.dc.lib.dr.res.medialist.beans.MediaItem;

public interface OnMediaItemClickListener {

    public void onItemClick(MediaItem item, int pos);

    /**
     * 长按选中
     */
    public void onItemLongClick(MediaItem clickedItem, int position);

}
