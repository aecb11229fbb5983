/*
 * Routes share and community-publish requests to activities, either by direct calls or through
 * in-process broadcasts. init stores the context and app IDs in static fields and registers one
 * receiver, which turns broadcasts from the Context-taking helpers into the same calls the direct
 * public methods make. Direct shares converge on startShareActivity, which packs every argument
 * into extras for a fixed share activity. Publish requests converge on startSnsPublish, which
 * picks a video-editor or publish screen. Both return silently until init has run, while
 * subscription requests go to the WeChat SDK instead.
 */
package com.dc.lib.timashare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.m.main.kit.Toast;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class Sharekit {

    /**
     * Set by init and read at send time: copied into every share intent, and WX_APP_ID also
     * registers the WeChat API, so both are null if init was never called.
     */
    public static String WX_APP_ID;
    public static String WB_APP_KEY;

    /**
     * Values for the DATA_TYPE extra; the receiver reads a missing type as -1, which matches none
     * of them.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_PAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Extra keys shared by the broadcast senders, the receiver and the launched share activity, so
     * renaming one breaks every side that reads it.
     */
    public static final String DATA_WX_APP_ID = "WX_APP_ID";
    public static final String DATA_WB_APP_KEY = "WB_APP_KEY";
    public static final String DATA_TYPE = "TYPE";
    public static final String DATA_TEXT = "TEXT";
    public static final String DATA_TITLE = "TITLE";
    public static final String DATA_IMAGE = "IMAGE";
    public static final String DATA_VIDEO = "VIDEO";
    public static final String DATA_EXT = "EXT";
    public static final String DATA_PAGE_URL = "PAGE_URL";
    public static final String DATA_THUMB_ID = "THUMB_ID";
    public static final String DATA_THUMB_URI = "THUMB_URI";
    public static final String DATA_SHOW_COPY = "SHOW_COPY";
    public static final String DATA_SNS_MEDIA = "SNS_MEDIA";
    public static final String DATA_SNS_IS_VIDEO = "SNS_IS_VIDEO";
    public static final String DATA_IS_QY = "IS_QY";
    public static final String SHARE_QY_RESULT = "com.dc.sharesdk.ShareKit.SHARE_QY_RESULT";
    public static final String DATA_IS_FORUM = "IS_FORUM";

    /**
     * Actions the receiver listens for; the first two are sent by this class's Context-taking
     * methods, while nothing in this class sends the third.
     */
    private static final String SHARE_TO_SNS_ACTION = "com.dc.sharesdk.ShareKit.ACTION_SHARE_TO_SNS";
    private static final String SHARE_ACTION = "com.dc.sharesdk.ShareKit.ACTION_SHARE";
    private static final String MAIN_SHARE_ACTION = "com.dc.heijian.m.main.share";

    /**
     * Context used for every activity launch; it stays null until init, and both launch methods
     * check it first.
     */
    private static Context appContext;

    public static final String TAG = "ShareKit.java";

    /*
        wxAppId:微信 appid
        wbAppKey:新浪微博 appkey
    */
    public static void init(Context context, String wxAppId, String wbAppKey) {
        // Pass an application context, because it is held in a static field and used for all later
        // launches with FLAG_ACTIVITY_NEW_TASK. The fields are set before the receiver is
        // registered, so a broadcast handled right after registration already finds the IDs.
        appContext = context;
        WX_APP_ID = wxAppId;
        WB_APP_KEY = wbAppKey;
        //  注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHARE_TO_SNS_ACTION);
        filter.addAction(SHARE_ACTION);
        filter.addAction(MAIN_SHARE_ACTION);
        // Registered with LocalBroadcastManager, so only broadcasts sent in-process through the
        // same manager reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void release(Context context) {
        // Undoes init's registration. Afterwards the Context-taking helpers' broadcasts reach
        // nothing, while direct calls still launch because appContext stays set.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Runs once for each matching local broadcast and maps the action to the matching direct call;
     * an action with no case does nothing.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case SHARE_ACTION: {
                    // Defaults apply for extras a sender leaves out: type -1, thumbId 0 and
                    // showCopy true. That is why shareImage(Context, ...) sets showCopy to false
                    // explicitly.
                    int type = intent.getIntExtra(DATA_TYPE, -1);
                    String text = intent.getStringExtra(DATA_TEXT);
                    String image = intent.getStringExtra(DATA_IMAGE);
                    String video = intent.getStringExtra(DATA_VIDEO);
                    String title = intent.getStringExtra(DATA_TITLE);
                    String ext = intent.getStringExtra(DATA_EXT);
                    String pageUrl = intent.getStringExtra(DATA_PAGE_URL);
                    String thumbUri = intent.getStringExtra(DATA_THUMB_URI);
                    int thumbId = intent.getIntExtra(DATA_THUMB_ID, 0);
                    boolean showCopy = intent.getBooleanExtra(DATA_SHOW_COPY, true);
                    share(type, title, text, image, video, ext, pageUrl, thumbId, thumbUri, showCopy);
                }
                break;

                case SHARE_TO_SNS_ACTION:
                    String media = intent.getStringExtra(DATA_SNS_MEDIA);
                    boolean isVideo = intent.getBooleanExtra(DATA_SNS_IS_VIDEO, false);
                    shareToSnsApp(media, isVideo);
                    break;

                case MAIN_SHARE_ACTION:
                    // This action carries only an image path under imagePath; without one nothing
                    // happens, and with one the share uses a fixed Chinese title and text.
                    String path = intent.getStringExtra("imagePath");
                    if(path!=null){
                        shareImage(path,"分享照片","蓝鲸邀请您一起分享行车见闻！");
                    }
                    break;
            }
        }
    };

    /*
        分享图片、视频或页面
        参数：
            type：分享类型（TYPE_IMAGE、TYPE_PAGE、TYPE_VIDEO）；
            text: 文本内容；
            image: 本地图片路径；
            video: 视频地址；
            title: 分享使用的标题；
            showCopy: 是否显示复制链接按钮。
    */
    private static void shareContent(
            int type, String title, String text,
            String image, String video,
            String ext,
            String pageUrl,
            int thumbId, String thumbUri, boolean showCopy) {
        // Ordinary shares pass false for both the QY and forum flags; only shareQYPage and
        // shareForumPage set one of them.
        startShareActivity(type, title, text, image, video, ext, pageUrl, thumbId, thumbUri, showCopy, false, false);
    }

    /**
     * 论坛添加新窗口（qq、微信、朋友圈、复制链接）分享至官方论坛
     *
     * @param title
     * @param desc
     * @param pageUrl
     * @param thumbId
     * @param thumbUri
     */
    public static void shareForumPage(String title, String desc, String pageUrl, int thumbId, String thumbUri) {
        // Forum shares always show the copy-link button and set the forum flag; the image, video
        // and ext slots stay null.
        startShareActivity(TYPE_PAGE, title, desc, null, null, null, pageUrl, thumbId, thumbUri, true, false, true);
    }

    /**
     * 分享到企业版
     *
     * @param title    标题
     * @param text     描述
     * @param pageUrl  链接
     * @param thumbUri 图片链接
     */
    public static void shareQYPage(String title, String text, String pageUrl, String thumbUri) {
        // QY shares pass thumbId 0 and hide the copy button, so the thumbnail can come only from
        // thumbUri.
        startShareActivity(TYPE_PAGE, title, text, null, null, null, pageUrl, 0, thumbUri, false, true, false);
    }


    /*************   以下是供各个应用调用 基于分享的方案 *************/
    public static void share(
            int type, String title, String text,
            String image, String video,
            String ext,
            String pageUrl,
            int thumbId, String thumbUri, boolean showCopy) {
        // Same path as shareContent; the receiver also calls this for SHARE_ACTION broadcasts, so
        // direct and broadcast shares end up identical.
        shareContent(type, title, text, image, video, ext, pageUrl, thumbId, thumbUri, showCopy);
    }

    /**
     * 分享页面
     * app端无需指定网络配图，在分享界面由用户选择。
     * watch车机端需要指定网络配图，因为界面控制不了
     *
     * @param title   标题
     * @param text    描述
     * @param pageUrl 要分享的页面链接
     * @param thumbId 资源缩略图
     */
    public static void sharePage(String title, String text, String pageUrl, int thumbId) {
        // Delegates with a null thumbUri, leaving only the resource thumbnail.
        sharePage(title, text, pageUrl, thumbId, null);
    }

    /**
     * 分享页面*
     */
    public static void sharePage(String title, String text, String pageUrl, int thumbId, String thumbUri) {
        // Page shares always show the copy-link button; the image and video slots stay null.
        shareContent(TYPE_PAGE, title, text, null, null, null, pageUrl, thumbId, thumbUri, true);
    }

    /*
        分享图片文本
    */
    public static void shareImage(String image, String title, String text) {
        // Image shares carry no page URL or thumbnail and hide the copy button.
        shareContent(TYPE_IMAGE, title, text, image, null, null, null, 0, null, false);
    }

    /*
        分享视频文本
    */
    public static void shareVideo(String video, String title, String text) {
        // Video shares mirror image shares, with the path in the video slot instead.
        shareContent(TYPE_VIDEO, title, text, null, video, null, null, 0, null, false);
    }

    public static void shareToSNS(String media, boolean isVideo) {
        // Goes straight to the publish screen without a broadcast, exactly like shareToSnsApp.
        startSnsPublish(media, isVideo);
    }

    /************* 以上是供各个应用调用 *************/

    /*************   以下是供车机调用 基于本地广播的方案 *************/
    public static void shareImage(Context context, String image, String title, String text) {
        // Broadcast variant that a caller can use without touching appContext. It only takes
        // effect if init registered the receiver, which then calls share with these extras. Video,
        // ext, page URL and thumbnail are not sent and arrive as null or 0.
        Intent intent = new Intent(SHARE_ACTION);
        intent.putExtra(DATA_TYPE, TYPE_IMAGE);
        intent.putExtra(DATA_TITLE, title);
        intent.putExtra(DATA_TEXT, text);
        intent.putExtra(DATA_TEXT, text);
        intent.putExtra(DATA_IMAGE, image);
        intent.putExtra(DATA_SHOW_COPY, false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Each extra sent here is one the receiver reads back. Image, video and ext are not sent, so
     * the share arrives with them null.
     */
    public static void sharePage(Context context, String title, String text, String pageUrl, int thumbId, String thumbUri) {
        Intent intent = new Intent(SHARE_ACTION);
        intent.putExtra(DATA_TYPE, TYPE_PAGE);
        intent.putExtra(DATA_TITLE, title);
        intent.putExtra(DATA_TEXT, text);
        intent.putExtra(DATA_PAGE_URL, pageUrl);
        intent.putExtra(DATA_THUMB_ID, thumbId);
        intent.putExtra(DATA_THUMB_URI, thumbUri);
        intent.putExtra(DATA_SHOW_COPY, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /************* 以上是供车机调用 *************/

    private static void startShareActivity(
            int type, String title, String text,
            String image, String video,
            String ext,
            String pageUrl,
            int thumbId, String thumbUri, boolean showCopy, boolean isQY, boolean isForum) {

        // Without init there is no context to launch from, so the request is logged and dropped.
        if (appContext == null) {
            Log.d(TAG, "doShare->context==null, call init first.");
            return;
        }
        Intent intent = new Intent();
        // The target is an explicit component with a fixed package and class name, so that
        // activity must exist under those names. NEW_TASK is needed because starting an activity
        // from a non-Activity context requires it.
        intent.setComponent(new ComponentName("com.dc.heijian.m.main", "com.dc.heijian.m.main.share.ShareActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // common(all platform)
        intent.putExtra(DATA_WX_APP_ID, WX_APP_ID);
        intent.putExtra(DATA_WB_APP_KEY, WB_APP_KEY);
        intent.putExtra(DATA_TYPE, type);
        intent.putExtra(DATA_TITLE, title);
        intent.putExtra(DATA_TEXT, text);
        intent.putExtra(DATA_IMAGE, image);
        intent.putExtra(DATA_VIDEO, video);
        intent.putExtra(DATA_EXT, ext);
        intent.putExtra(DATA_PAGE_URL, pageUrl);
        intent.putExtra(DATA_THUMB_ID, thumbId);
        intent.putExtra(DATA_THUMB_URI, thumbUri);
        intent.putExtra(DATA_SHOW_COPY, showCopy);
        intent.putExtra(DATA_IS_QY, isQY);
        intent.putExtra(DATA_IS_FORUM, isForum);
        appContext.startActivity(intent);
    }

    /**
     * 启动社区发布页
     *
     * @param media
     * @param isVideo
     */
    private static void startSnsPublish(String media, boolean isVideo) {
        // Same guard as startShareActivity: without init the request is only logged.
        if (appContext == null) {
            Log.d(TAG, "doShare->context==null, call init first.");
            return;
        }
        Intent intent = new Intent();
        // isVideo chooses both the screen and the extra key: the editor gets the media under
        // DIRECT_SHARE_VIDEO, otherwise the publish screen gets it under DIRECT_SHARE_IMAGE.
        // setClassName with appContext resolves the class inside the app's own package.
        if (isVideo) {
            intent.setClassName(appContext, "com.dc.app.main.sns.activity.VideoEditorActivity");
            intent.putExtra("DIRECT_SHARE_VIDEO", media);
            Log.d("ShareKit", "Going to VideoEditorActivity");
        } else {
            intent.setClassName(appContext, "com.dc.app.main.sns.activity.PublishActivity");
            intent.putExtra("DIRECT_SHARE_IMAGE", media);
            Log.d("ShareKit", "Going to PublishActivity");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public static void shareToSNS(Context context, String media, boolean isVideo) {
        // Broadcast counterpart of shareToSNS; the receiver reads these two extras back and calls
        // shareToSnsApp.
        Intent intent = new Intent(SHARE_TO_SNS_ACTION);
        intent.putExtra(DATA_SNS_MEDIA, media);
        intent.putExtra(DATA_SNS_IS_VIDEO, isVideo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void shareToSnsApp(String media, boolean isVideo) {
        startSnsPublish(media, isVideo);
    }

    /**
     * 启动订阅信息
     *
     * @param scene      接口中定义的订阅场景值
     * @param templateID 模版ID
     * @param reserved   透传
     */
    public static void shareSubscribe(Activity context, String scene, String templateID, String reserved) {
        // The only check before the WeChat request is the null-activity guard in subscribeMessage.
        subscribeMessage(context, scene, templateID, reserved);
    }

    private static void subscribeMessage(Activity activity, String scene, String templateID, String reserved) {
        if (activity == null) {
            Log.d(TAG, "doSubscribe->activity==null");
            return;
        }

        subscribeWx(activity, scene, templateID, reserved);
    }

    private static void subscribeWx(Activity activity, String scene, String templateID, String reserved) {
        try {
            // Registers with WX_APP_ID from init. A false result is reported to the user in a
            // toast and ends the request before any request is built.
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
            if (iwxapi.registerApp(WX_APP_ID) == true) {
                Log.d(TAG, "WX registerApp OK");
                Toast.makeText(activity, "正在发起微信订阅", Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "WX registerApp Error");
                Toast.makeText(activity, "订阅消息失败：微信初始化失败，未安装微信？", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.d(TAG, "subscribe start");
            SubscribeMessage.Req req = new SubscribeMessage.Req();
            // scene must be a decimal integer string: "1000" gives 1000, while null or non-numeric
            // text throws and is caught below. "-1" parses but is rejected by the next check.
            req.scene = Integer.parseInt(scene.toString());
            req.templateID = templateID;
            req.reserved = reserved;

            // All three values must be valid, and reserved must be non-empty even though it is
            // only passed through.
            if (req.scene == -1 || TextUtils.isEmpty(req.templateID) || TextUtils.isEmpty(req.reserved)) {
                Log.d(TAG, "subscribe failed, args error!");
                Toast.makeText(activity, "订阅消息失败：无效的参数！", Toast.LENGTH_SHORT).show();
                return;
            }
            iwxapi.sendReq(req);
            Log.d(TAG, "subscribe end");
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(activity, "订阅消息失败：" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
