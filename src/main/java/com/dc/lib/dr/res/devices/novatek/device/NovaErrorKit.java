/*
 * Reacts to a notify code: it updates DrHelper's recording or sound state, broadcasts a
 * disconnect, or picks a user-facing message. It then posts a notification through NotifyKit
 * unless the case handled the code itself. Codes the switch does not list go to
 * DrHelper.handleCustomNotify, whose result decides whether the default notification is still
 * sent.
 */
package com.dc.lib.dr.res.devices.novatek.device;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.util.ToastUtils;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.NotifyKit;

public class NovaErrorKit {
    /**
     * App-side code for a missing or faulty card. It lies outside the -12 to 7 range of the other
     * codes handled in parse.
     */
    public static final int APP_NO_SD_CARD = -100;

    public int code;
    public String msg;
    public boolean isRecording;
    public boolean refresh;

    private static final int CODE_NEG_20 = -20;
    private static final int CODE_NEG_19 = -19;
    private static final int CODE_NEG_18 = -18;
    private static final int CODE_NEG_17 = -17;
    private static final int CODE_NEG_16 = -16;
    private static final int CODE_NEG_15 = -15;
    private static final int CODE_NEG_14 = -14;
    private static final int CODE_NEG_13 = -13;
    private static final int CODE_NEG_12 = -12;
    private static final int CODE_NEG_11 = -11;
    private static final int CODE_NEG_10 = -10;
    private static final int CODE_NEG_9 = -9;
    private static final int CODE_NEG_8 = -8;
    private static final int CODE_NEG_7 = -7;
    private static final int CODE_NEG_6 = -6;
    private static final int CODE_NEG_5 = -5;
    private static final int CODE_NEG_4 = -4;
    private static final int CODE_NEG_3 = -3;
    private static final int CODE_NEG_2 = -2;
    private static final int CODE_NEG_1 = -1;
    private static final int CODE_0 = 0;
    private static final int CODE_1 = 1;
    private static final int CODE_2 = 2;
    private static final int CODE_3 = 3;
    private static final int CODE_4 = 4;
    private static final int CODE_5 = 5;
    private static final int CODE_6 = 6;
    private static final int CODE_7 = 7;

    /**
     * showDialog starts true and overrided false. A case sets overrided once it has already acted,
     * which suppresses NotifyKit. Cases 1 and 2 only set the recording flag to 1 or 0 and leave
     * notifyMsg null, so they still post a dialog notification with no message.
     */
    public static void parse(int errorCode) {
        String notifyMsg = null;
        boolean showDialog = true;
        boolean overrided = false;
        Application context = ContextForever.get();
        switch (errorCode) {
            case APP_NO_SD_CARD:
                DrHelper.get().isRecording(0);
                notifyMsg = "无存储卡或存储卡异常，请检查并格式化存储卡";
                break;
            case CODE_1:
                DrHelper.get().isRecording(1);
                break;
            case CODE_2:
                DrHelper.get().isRecording(0);
                break;
            case CODE_3:
            case CODE_6:
                // Codes 3 and 6 send the disconnect action with extra direct=true. Code 7 sends it
                // without the extra and also shows a toast saying a new user has connected to the
                // recorder.
                Intent intent = new Intent("com.dc.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
                intent.putExtra("direct", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                showDialog = false;
                overrided = true;
                break;
            case CODE_4:
                // Codes 4 and 5 set the sound indicator to "1" and "0", and no notification
                // follows.
                DrHelper.get().soundIndicator("1");
                showDialog = false;
                overrided = true;
                break;
            case CODE_5:
                DrHelper.get().soundIndicator("0");
                showDialog = false;
                overrided = true;
                break;
            case CODE_7:
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dc.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT"));
                ToastUtils.showShortSafe("新用户已连接到记录仪");
                showDialog = false;
                overrided = true;
                break;
            case CODE_NEG_5:
                notifyMsg = "文件错误，请尝试重启记录仪";
                showDialog = false;
                break;
            case CODE_NEG_7:
                notifyMsg = "存储卡空间不足，请格式化 (-7)";
                showDialog = false;
                break;
            // Of the listed negative codes only -8 keeps the dialog, and it also marks recording
            // stopped. parse(-8) calls isRecording(0), then sendDrNotify(true, msg), which asks
            // the user to check and format the card.
            case CODE_NEG_8:
                showDialog = true;
                DrHelper.get().isRecording(0);
                notifyMsg = "写入内存卡失败，请检查并格式化存储卡";
                break;
            case CODE_NEG_9:
                showDialog = false;
                notifyMsg = "内存卡速度过慢，请换高速卡";
                break;
            case CODE_NEG_10:
                showDialog = false;
                notifyMsg = "电池电量低";
                break;
            case CODE_NEG_11:
                notifyMsg = "存储卡空间不足，请格式化 (-11)";
                showDialog = false;
                break;
            case CODE_NEG_12:
                showDialog = false;
                notifyMsg = "存储卡文件过多，请格式化 (-12)";
                break;
            default:
                // showDialog is forced false after the handler runs. An unlisted code it doesn't
                // handle, e.g. parse(-1), therefore posts a notification with no dialog and a null
                // message.
                overrided = DrHelper.get().handleCustomNotify(errorCode);
                showDialog = false;
        }
        if (!overrided) {
            NotifyKit.sendDrNotify(showDialog, notifyMsg);
        }

    }
}
