/* Stand-in for the QPlayAuto SDK (not served): what the phone tells about itself. */
package com.tencent.qplayauto.device;

public class QPlayAutoMobileDeviceInfos {
    public String Brand;
    public String Models;
    public String Mac;
}
