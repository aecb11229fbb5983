/*
 * Builds relative request paths for the device's CGI interface from the command names held here as
 * constants. get puts cgi-bin/hisnet/ in front of a command and appends an optional raw parameter
 * string. getParamN instead appends query pairs from a map to the bare command and adds no prefix,
 * so a full path needs its result passed to get as the command. Two work-mode commands already
 * hold a %s placeholder and must be filled with String.format first.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class DeviceRequest {
    /** HTTP heart beat request */
    public static final String CMD_HEARTBEAT = "checkconnect.cgi";

    public static final String CMD_CLIENT = "client.cgi";
    public static final String CMD_GET_WIFI = "getwifi.cgi";
    public static final String CMD_SET_WIFI = "setwifi.cgi";
    /**
     * Holds %s for the mode, so it goes through String.format first: a value v gives
     * setworkmode.cgi?&-workmode=v.
     */
    public static final String CMD_SET_WORKMODE = "setworkmode.cgi?&-workmode=%s";
    public static final String CMD_GET_WORKMODE = "getworkmode.cgi";
    /**
     * Same %s rule as CMD_SET_WORKMODE: a value c gives workmodecmd.cgi?&-cmd=c.
     */
    public static final String CMD_WORKMODE = "workmodecmd.cgi?&-cmd=%s";
    public static final String CMD_GET_WORKSTATE = "getworkstate.cgi";
    public static final String CMD_GET_SDSTATUS = "getsdstatus.cgi";
    public static final String CMD_GET_CAM_NUM = "getcamnum.cgi";
    public static final String CMD_GET_CAM_CHNL = "getcamchnl.cgi";
    public static final String CMD_GET_PRE_CAM_ID = "getpreviewcamid.cgi";
    public static final String CMD_DEVICE_ATTR = "getdeviceattr.cgi";

    /**
     * 获取参数的可选数据
     */
    public static final String CMD_GET_CAM_PARAM_CAPABILITY = "getcamparamcapability.cgi";

    /**
     * 获取设置选项
     */
    public static final String CMD_GET_CAM_PARAM = "getcamparam.cgi";

    /**
     * 设置设置的选项
     */
    public static final String CMD_SET_CAM_PARAM = "setcamparam.cgi";

    public static final String CMD_FORMAT_SD = "sdcommand.cgi";

    public static final String CMD_SET_SYSTIME = "setsystime.cgi";

    /**
     * 删除文件的命令接口
     */
    public static final String CMD_DELETE_FILE = "deletefile.cgi";

    /**
     * 恢复出厂设置
     */
    public static final String CMD_FACTORY_RESET = "reset.cgi";

    public static final String CMD_DIR_CAPABILITY = "getdircapability.cgi";
    public static final String CMD_DIR_FILE_COUNT = "getdirfilecount.cgi";
    public static final String CMD_DIR_FILE_LIST = "getdirfilelist.cgi";

    public static final String CMD_GET_COMM_PARAM =  "getcommparam.cgi";
    public static final String CMD_SET_COMM_PARAM = "setcommparam.cgi";
    public static final String CMD_GET_COMM_PARAM_CAPABILITY = "getcommparamcapability.cgi";

    public static final String CMD_FILE_INFO = "getfileinfo.cgi";


    /** Front camera */
    public static final int CAMERA_TYPE_FRONT = 0;

    /** Back camera */
    public static final int CAMERA_TYPE_REAR = 1;

    /** Normal recording file */
    public static final int FILE_TYPE_GENERAL = 0;
    /** Emergency recording file */
    public static final int FILE_TYPE_EVENT = 1;

    /** Parking recording file */
    public static final int FILE_TYPE_PARK = 2;

    public static final int FILE_TYPE_PICTURE = 3;


    /**
     * 拼接url，无参数
     */
    public static String get(String cmd) {
        // Passes no parameter, so CMD_HEARTBEAT becomes cgi-bin/hisnet/checkconnect.cgi.
        return get(cmd, null, null);
    }

    /**
     * 拼接url，有多组参数
     * @param paramN  {speed=0, t=1232, ...}
     */
    public static String getParamN(String cmd, HashMap<String, String> paramN) {
        // Starts from the bare command, with no cgi-bin/hisnet/ prefix.
        StringBuilder sb = new StringBuilder(cmd);
        // A null or empty map yields the command alone, with no question mark.
        if(paramN != null && paramN.size() > 0) {
            sb.append("?");
            Set keys = paramN.keySet();
            Iterator iterator = keys.iterator();
            // Pairs come out in the HashMap's iteration order, so the order of parameters is not
            // fixed.
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                // Each pair is written as &-key=value, so {speed=0} on cmd gives cmd?&-speed=0,
                // the same ?&- form used by the work-mode constants; values are appended as given.
                String value = paramN.get(key);
                // 前面加上“&”符号进行拼接
                sb.append("&").append("-").append(key).append("=").append(value);
            }
        }

        return sb.toString();
    }

    /**
     * param goes right after the command with no separator added, so it must bring its own ? or &:
     * get("x.cgi", "?&-a=1", null) gives cgi-bin/hisnet/x.cgi?&-a=1.
     */
    public static String get(String cmd, String param, String type) {

        StringBuilder sb = new StringBuilder();
        sb.append("cgi-bin/hisnet/").append(cmd);
        if(param != null) {
            sb.append(param);
        }

        return sb.toString();
    }


    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);


}
