package com.dc.lib.statistics;

/**
 * Statistics event keys. Constants up to ACC_ON track feature actions and those after it track
 * pages and buttons. No constant carries data, so each is known only by its name and position.
 */
public enum ActionEvent {


    //************************************************************** 统计埋点 *********************************************************************


    // 打开app
    APP_LAUNCH,

    //行车wifi
    WIFI_TACHOGRAPH,
    // 链接
    WIFI_TACHOGRAPH_LINK,
    // 预览
    WIFI_TACHOGRAPH_PREVIEW,
    // 拍照
    WIFI_TACHOGRAPH_IMG,
    // 设置
    WIFI_TACHOGRAPH_SET,
    // 视频列表
    WIFI_TACHOGRAPH_VIDEO_LIST,
    // 图片列表
    WIFI_TACHOGRAPH_IMG_LIST,
    // 视频下载
    WIFI_TACHOGRAPH_VIDEO_DOWNLOAD,
    // 图片下载
    WIFI_TACHOGRAPH_IMG_DOWNLOAD,

    // 本地图片
    WIFI_LOCAL_IMG,
    // 本地图片发布
    WIFI_LOCAL_IMG_RELEASED,
    // 本地图片分享
    WIFI_LOCAL_IMG_SHARE,

    //发现插件
    LUNCH_PLUGIN,

    // 远程定位
    REMOTE_LOCATION,
    //查询.
    REMOTE_LOCATION_SEARCH,

    // 远程监控
    REMOTE_MONITORING,
    /**
     * Video and image sub-actions under REMOTE_MONITORING.
     */
    REMOTE_MONITORING_VIDEO,
    REMOTE_MONITORING_IMG,

    // 远程对讲
    QQ_LIVE,

    // 车辆警告
    VEHICLE_WARNING,


    // 远程操作 车辆远程控制
    REMOTE_MENU,

    // 绑定设备
    BINDING_DEVICE,

    // banner广告
    BANNER_AD,

    // 视频社区
    VIDEO_COMMUNITY,
    // 最新
    VIDEO_COMMUNITY_NEW,
    // 精彩
    VIDEO_COMMUNITY_WONDERFUL,
    // 发布
    VIDEO_COMMUNITY_RELEASED,
    /**
     * Kept apart from VIDEO_COMMUNITY_RELEASED so a started publish and a successful one count
     * separately.
     */
    VIDEO_COMMUNITY_RELEASED_SUCCESS,

    //我的
    APP_MINE,
    //违章记录
    PENALTY_RECORD,
    // 第三方应用——车辆保养
    THIRD_VEHICLE_MAINTAIN,
    //保险车险
    INSURANCE,
    //道路救援
    ROAD_SIDE_SERVICE,
    //白名单
    MANAGE_PLUGIN, //；插件管理
    INSTALL_PLUGIN, //白名单安装
    UNSTALL_PLUGIN, //白名单卸载
    CLEAR_CACHE, //清理缓存
    //使用帮助
    HELP,
    // 用户注册
    USER_REGISTER,

    MIRROR_PLUGIN_LAUNCH,


    // 镜像 qq音乐选项
    SELECT_QQMUSIC_LOCAL,
    SELECT_QQMUSIC_CHART,
    SELECT_QQMUSIC_RADIO,
    // qq音乐播放
    PLAY_QQMUSIC_LOCAL,
    PLAY_QQMUSIC_CHART,
    PLAY_QQMUSIC_RADIO,
    // 镜像 视频播放
    PLAY_VEDIO,
    // 镜像 导航
    USE_NAVI,
    // 镜像 通讯录
    USE_CONTACT_DIAL,
    //电话记录
    USE_RECORD_DIAL,
    //快捷拨号
    USE_QUICKDIAL,

    ADD_APP,
    // Android USb连接
    USE_ANDROID_USB,
    // Android wifi连接
    USE_ANDROID_WIFI,
    // ios wifi
    USE_IOS_WIFI,

    // 在车机上启动其它应用
    VT_LAUNCH_APP,
    // 显示信息给用户
    SHOW_MESSAGE,
    // 点击信息查看详情
    SHOW_MESSAGE_DETAIL,

    /**
     * Last action key; the page and button keys start after this line.
     */
    ACC_ON,
    //************************************************************** 页面埋点 *********************************************************************


    //*****  首页（车机端）
    T_P_HOME, //首页
    //*****车辆信息
    T_E_TACHOGRAPH,// 行车wifi
    T_E_CAR_MACHINE, //车机
    T_E_GRAB_OIL, //立即抢油
    T_E_GRAB_OIL_ONE,//优惠抢油
    T_E_OILY, //立刻加油
    T_P_CAR_MACHINE_SCREENING,//车机选车
    //QQ音乐
    E_QQMUSIC_PLAY_BUTTON ,//播放/暂停
    E_QQMUSIC_PLAY_PREVIOUS ,//上一首
    E_QQMUSIC_PLAY_NEXT,//下一首
    E_QQMUSIC_BUTTON ,//qq音乐
    //导航
    E_GAODE_MAP_BUTTON, //手机上的导航
    //视频
    E_VIDEO_BUTTON ,//视频
    //电话
    E_PHONE_BUTTON, //电话
    E_INSERT_PHONE_NUMBER, //输入电话号码
    P_PHONE_PAGE ,//手机号滑出

    E_RECENT_CALL_BUTTON ,//近期通话
    E_CONTACT_BUTTON ,//联系人
    E_DIAL_SETTING_BUTTON,// 电话设置
    E_UPDATE_PHONE_NUMBER,//更新电话号码
    E_DELETE_PHONE_NUMBER,//删除电话号码

    /*——————————————————
     *手机APP端
     */
    T_P_serving_page, //首页
    T_E_CAR_EXTENSION,//车机投屏
    T_E_GRAB_OIL_TWO ,//立即抢油
    T_P_WIFI_TACHOGRAPH_PAGE,// wifi 尝机
    T_E_DEVICE_MANAGE,//设备管理
    // wifi 本地 相册
    T_P_WIFI_LOACAL_ALBUM_PAGE,
    T_E_WIFI_LOCAL_PLAY_VIDEO,
    T_E_WIFI_LOCAL_LOOK_PHOTO,
    //wifi 尝机预览
    T_P_WIFI_TACHOGRAPH_PREVIEW_PAGE,
    T_E_WIFI_TACHOGRAPH_START_RECORDING,
    T_E_WIFI_TACHOGRAPH_STOP_RECORDING,
    //wifi尝机设备列表
    T_P_WIFI_TACHOGRAPH_ALBUM_PAGE,
    T_E_WIFI_TACHOGRAPH_PLAY_VIDEO,//视频播放
    T_E_WIFI_TACHOGRAPH_LOOK_PHOTO,//查看照片
    T_E_WIFI_TACHOGRAPH_SELECT,//多选
    T_E_WIFI_TACHOGRAPH_GENERAL,//下载常规
    T_E_WIFI_TACHOGRAPH_URGENT,//下载急件
    T_E_WIFI_TACHOGRAPH_PARK,//下载停车
    T_E_WIFI_TACHOGRAPH_PHOTO,//下载照片
    T_E_WIFI_TACHOGRAPH_SELECT_CANCEL,//取消
    /**
     * Album-page controls for select-all, delete and download-cancel.
     */
    T_E_WIFI_TACHOGRAPH_SELECT_ALL,
    T_E_WIFI_TACHOGRAPH_DELETE,
    T_E_WIFI_TACHOGRAPH_DOWNLOAD_CANCEL,

    T_P_VIDEO_COMMUNITY_PAGE,//视频社区


    /*新增：*/
    T_P_APP_MY_PAGE ,// app我的
    T_E_SETTING_BUTTON,// 设置
    T_E_SIGN_IN ,// 请您登录
    T_E_MESSAGE_BUTTON,//我的消息
    T_E_OPEN_FLOATING_BOX ,//打开蒙版控制
    T_E_CLOSE_FLOATING_BOX ,//关闭蒙版控制


    /**
     * 流量充值
     */
    RECHARGE_BUTTON,

    /**
     * 默认
     */
    T_P_DEFAULT,

    /**
     * The lone semicolon ends the constant list, so members can be added below it.
     */
    ;
}
