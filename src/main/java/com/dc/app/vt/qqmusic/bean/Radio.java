/*
 * Public-field holder for a radio entry, plus an optional nested song item.
 */
package com.dc.app.vt.qqmusic.bean;

import com.tencent.qplayauto.device.QPlayAutoSongListItem;

public class Radio {
    public String Album;
    public String Name;
    public String ID;
    public String Artist;
    public int Duration;
    public int Type;
    public QPlayAutoSongListItem qPlayAutoSongListItem;
}
