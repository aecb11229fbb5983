/* Stand-in for the QPlayAuto SDK (not served): one entry of a song or category list from the phone. */
package com.tencent.qplayauto.device;

public class QPlayAutoSongListItem {
    public String ID;
    public String Name;
    public String Artist;
    public String Album;
    public int Type;
    public int Duration;
}
