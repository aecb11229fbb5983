/*
 * Carries one action message: a short action code plus an optional parameter string, built either
 * directly through the constructors or by parsing a semicolon-separated list of key:value entries.
 * parseString takes the code from the first entry whose key is action and keeps the whole input as
 * the parameters. getName returns the code, and toString writes it out with an action: prefix
 * followed by the stored parameters.
 */
package com.quarero.carnet.mr.a.b;

public class ActionBean {

    /**
     * Each code is a five-character string and a possible value of mAction; the prefixes C_WIFI_,
     * S_WIFI_, ALL_WIFI_ and C_USB_ group them.
     */
    public static final String C_WIFI_ACTION_CONNECT = "CWACO";      //连接
    public static final String C_WIFI_ACTION_DISCONNECT = "CWADI";   //断开连接
    public static final String C_WIFI_ACTION_RECORD_RESET = "CWARR"; //记录回复初始化
    public static final String C_WIFI_ACTION_DEVICE_BT = "CWADB";    //设备蓝牙
    public static final String C_WIFI_ACTION_DEVICE_REBROWSE = "CWADR"; //设备重新查找wifi设备
    public static final String C_WIFI_ACTION_AUTH_CANCEL = "CWAAC";  //取消授权
    public static final String C_WIFI_ACTION_AUTH_BEGIN = "CWAAB";
    public static final String C_WIFI_ACTION_SCREEN_BEGIN = "CWASB"; //开始显示
    public static final String C_WIFI_ACTION_SCREEN_END = "CWASE";   //显示结束
    public static final String C_WIFI_ACTION_M_RATE = "CWAMR";       //获取视频帧率
    public static final String C_WIFI_ACTION_M_SCREEN_ON = "CWAMS";  //设备取得系统屏幕唤醒


    public static final String S_WIFI_STATE_AUTH_SUCCESS = "SWSAS";  //授权成功
    public static final String S_WIFI_STATE_AUTH_FAIL = "SWSAF";     //授权失败
    public static final String S_WIFI_STATE_M_SCREEN_ON = "SWSMS";   //设备取得系统屏幕唤醒
    public static final String S_WIFI_STATE_SCREEN_SUCCESS = "SWSSS";//显示成功
    public static final String S_WIFI_STATE_SCREEN_FAIL = "SWSSF";   //显示失败

    /* mrs搜索到设备的消息 */
    public static final String ALL_WIFI_NONE = "AWNON";              //当没有网络时
    public static final String ALL_WIFI_STATE_DEVICE_ADD = "AWSDA";  //设备项目添加
    public static final String ALL_WIFI_STATE_DEVICE_REMOVE = "AWSDR";//设备删除项目
    public static final String ALL_WIFI_STATE_PARAMS = "AWSPA";  //数据设置
    public static final String ALL_WIFI_STATE_CONNECTED = "AWSCO";   //连接
    public static final String ALL_WIFI_STATE_DISCONNECTED = "AWSDI";//断开连接
    public static final String ALL_WIFI_STATE_CONNECTING = "AWSCT";  //连接中
    public static final String ALL_WIFI_STATE_IP_OK = "AWAIO";       //ip申请成功
    public static final String ALL_WIFI_STATE_IP_FAIL = "AWSIF";         //ip失败

    /* mrs设备上版本升级 */
    public static final String C_USB_VT_ADB_OK = "CUVAO";            // mrs 虚拟adb 成功(seed:mrs板登入adb 成功)
    public static final String C_USB_VT_ADB_FAIL="CUVAF";            //mrs 虚拟adb 失败(seed:mrs板登入adb 失败)

    public static final String C_USB_DEVICE_NOT_INSERT = "CUDNI";    //USB 没有插好
    public static final String C_USB_DEVICE_ONLINE = "CUDON";        //USB 在线
    public static final String C_USB_DEVICE_REMOVED = "CUDRE";       //USB 拔出去
    public static final String C_USB_DEVICE_UNAUTHORIZED = "CUDUN";  //USB 未授权
    public static final String C_USB_DEVICE_ADD = "CUDAD";           //USB 增加设备

    public static final String C_USB_BIN_PREPARE = "CUBPR";          //Bin准备
    public static final String C_USB_BIN_PARAMS = "CUBPA";           //Bin 参数设置
    public static final String C_USB_BIN_FORWARD = "CUBFO";          //Bin 设置bin转发端口
    public static final String C_USB_BIN_CONNECT = "CUBCO";          //Bin 传送文件给mrs版
    public static final String C_USB_BIN_RUN_BEGIN = "CUBRB";        //开始执行bin文件命令
    public static final String C_USB_BIN_RUN_END = "CUBRE";          //结束执行bin文件命令

    public static final String C_USB_APK_PREPARE = "CUAPR";          //APK准备
    public static final String C_USB_APK_PREPARED = "CUAPD";         //APK准备完毕
    public static final String C_USB_APK_TRANS_BEGIN = "CUATB";      //APK开始传输文件
    public static final String C_USB_APK_TRANS_PERCENT = "CUATP";    //APK文件传输完多少
    public static final String C_USB_APK_TRANS_FAIL = "CUATF";       //APK文件传输失败
    public static final String C_USB_APK_TRANS_END = "CUATE";        //APK文件传输结束
    public static final String C_USB_APK_INSTALL_BEGIN = "CUAIB" ;   //APK开始安装
    public static final String C_USB_APK_INSTALL_FAIL = "CUAIF";     //APK文件安装失败
    public static final String C_USB_APK_INSTALL_END = "CUAIE";      //APK文件安装结束
    public static final String C_USB_APK_LAUNCH_BEGIN = "CUALB";     //APK开始启动调试
    public static final String C_USB_APK_LAUNCH_END = "CUALE";       //APK调试结束

    /**
     * Starts as ALL_WIFI_NONE, so getName returns that code after the no-argument constructor
     * until parseString finds an action entry.
     */
    private String mAction = ALL_WIFI_NONE;
    /**
     * Null unless a constructor or parseString sets it; toString leaves it out when null.
     */
    private String mParams;
    public ActionBean(){


    }

    public String getName(){
        return mAction;
    }

    /**
     * Splits on ';' into entries and each entry on ':' into fields, e.g. "w:1;action:CWACO;h:2"
     * yields entries w:1, action:CWACO and h:2, and the second sets mAction to CWACO. A null msg
     * throws NullPointerException at the split.
     */
    public void parseString(String msg){
        String[] entrys = msg.split(";");
        for(int i=0; i<entrys.length; i++){
            String[] fields = entrys[i].split(":");
            // An entry with no colon gives one field and is skipped; a value that holds its own
            // colon is cut there, because only fields[1] is kept, so action:A:B stores A.
            if(fields.length>=2){
                String value = fields[1];
                String key=fields[0];
                if(key.equals("action")){
                    mAction = value;
                    // The whole message, including the action entry itself, becomes the
                    // parameters, and the return makes the first action entry win; if no entry
                    // matches, both fields keep their earlier values.
                    mParams = msg ;
                    return;
                }
            }
        }
    }

    @Override
    public String toString(){
        // The result is "action:" plus the code plus ";" plus any parameters, e.g. code CWACO with
        // parameters x:1 gives "action:CWACO;x:1", and with null parameters "action:CWACO;".
        String ret = "";

        ret += ("action:" +mAction);
        ret += ";";
        if(mParams!=null){
            ret += mParams;
        }

        return ret;
    }

    public ActionBean(String action, String params){
        super();
        mAction = action;
        mParams = params;
    }
    /**
     * Leaves the parameters null, so toString ends right after the semicolon.
     */
    public ActionBean(String action){
        super();
        mAction = action;
        mParams =null;
    }
}
