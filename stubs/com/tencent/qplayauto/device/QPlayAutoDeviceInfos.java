/* Stand-in for the QPlayAuto SDK (not served): what the car device tells the phone about itself. */
package com.tencent.qplayauto.device;

public class QPlayAutoDeviceInfos {
    public String AppVer;
    public String Ver;
    public int Network;
    public String Brand;
    public String Models;
    public String OS;
    public String OSVer;
    public int PICBufSize;
    public int LRCBufSize;
    public int PCMBufSize;
}
